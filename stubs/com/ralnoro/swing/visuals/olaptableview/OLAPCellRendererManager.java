package com.ralnoro.swing.visuals.olaptableview;

import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;

/**
 * Stand-in for the hosting platform's OLAP cell renderer manager; only its data item lookup.
 */
public class OLAPCellRendererManager {

    /** The query's data item named like the element, or null. */
    public static DataItem findDataItem(BusinessQuery query, TupleElementInterface element) throws OLAPException {
        return query.getDataItem(element.getName());
    }
}
