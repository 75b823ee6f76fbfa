package com.ralnoro.servlet.commands.jdbc.export;

import com.ralnoro.iquery.dataretrieval.QueryConnectorInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.storage.iquery.BusinessQueryToTableModelAdapter;

/**
 * Stand-in for the hosting platform's JDBC export helpers.
 */
public class Util {

    public static final String CHARSET_FOR_HTML_EXPORT_TO_EXCEL = "UTF-8";

    /**
     * A new model over the query with offline result sets off; the platform would run the query
     * through the connector, the stand-in query already holds its rows.
     */
    public static BusinessQueryToTableModelAdapter createModelWithDisabledOfflineResultSets(BusinessQuery query,
            QueryConnectorInterface connector, Boolean useDataSource) {
        return new BusinessQueryToTableModelAdapter(query, query.getRowCount(), false);
    }
}
