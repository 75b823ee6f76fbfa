package com.ralnoro.storage.iquery;

import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.ResultSetInterface;
import com.ralnoro.storage.olap.ResultSetMetadataInterface;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.swing.visuals.olaptableview.OLAPCellRendererManager;

/**
 * Stand-in for the hosting platform's OLAP result set over a business query. The query's result
 * rows hold the cells: one row per tuple of axis 1, one column per tuple of axis 0, so cell
 * ordinal o is row o / (tuples on axis 0), column o % (tuples on axis 0).
 */
public class BusinessQueryToOLAPDataSetAdapter implements ResultSetInterface, BusinessQueryProviderInterface {

    private final BusinessQuery query;
    private final ResultSetMetadataInterface metadata;

    public BusinessQueryToOLAPDataSetAdapter(BusinessQuery query, ResultSetMetadataInterface metadata) {
        this.query = query;
        this.metadata = metadata;
    }

    /** The format of the query's data item named like the element, or null. */
    public static String getFormat(BusinessQuery query, TupleElementInterface element) throws OLAPException {
        DataItem dataItem = OLAPCellRendererManager.findDataItem(query, element);
        return dataItem == null ? null : dataItem.getFormat();
    }

    public BusinessQuery getBusinessQuery() {
        return query;
    }

    public ResultSetMetadataInterface getResultSetMetadata() {
        return metadata;
    }

    public Object[] getCells(long firstOrdinal, long lastOrdinal) throws OLAPException {
        return cells(firstOrdinal, lastOrdinal, false);
    }

    public Object[] getFormattedCells(long firstOrdinal, long lastOrdinal) throws OLAPException {
        return cells(firstOrdinal, lastOrdinal, true);
    }

    private Object[] cells(long firstOrdinal, long lastOrdinal, boolean displayed) throws OLAPException {
        int width = metadata.getAxis(0).getTupleCount();
        Object[] cells = new Object[(int) (lastOrdinal - firstOrdinal + 1)];
        for (int i = 0; i < cells.length; i++) {
            int row = (int) ((firstOrdinal + i) / width);
            int column = (int) ((firstOrdinal + i) % width);
            cells[i] = displayed ? query.getDisplayedValue(row, column) : query.getRawValue(row, column);
        }
        return cells;
    }
}
