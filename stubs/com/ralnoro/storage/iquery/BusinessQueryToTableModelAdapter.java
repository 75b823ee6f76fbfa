/*
 * Cell values are the query's displayed text; getUnformattedValueAt gives raw values, and data
 * items supply names, formats and classes.
 */
package com.ralnoro.storage.iquery;

import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.table.FormattedInterface;
import com.ralnoro.table.TrueRowCountCalculatedInterface;

import javax.swing.table.AbstractTableModel;

/**
 * Stand-in for the hosting platform's relational model: one column per data item of the query,
 * the displayed text as value. Until its true row count is calculated it reports only the rows
 * loaded so far.
 */
public class BusinessQueryToTableModelAdapter extends AbstractTableModel
        implements BusinessQueryAdapter, FormattedInterface, TrueRowCountCalculatedInterface {

    private final BusinessQuery query;
    private final int loadedRowCount;
    private final boolean offlineResultSetsEnabled;
    private boolean trueRowCountCalculated = false;

    public BusinessQueryToTableModelAdapter(BusinessQuery query) {
        this(query, query.getRowCount(), false);
    }

    public BusinessQueryToTableModelAdapter(BusinessQuery query, int loadedRowCount,
            boolean offlineResultSetsEnabled) {
        this.query = query;
        this.loadedRowCount = loadedRowCount;
        this.offlineResultSetsEnabled = offlineResultSetsEnabled;
    }

    public DataItem getDataItem(int column) {
        return query.getDataItems()[column];
    }

    /**
     * With 100 loaded of 500 query rows this reports 100 until setTrueRowCountCalculated(true),
     * then 500; a loaded count above 500 still gives 500.
     */
    public int getRowCount() {
        return trueRowCountCalculated ? query.getRowCount() : Math.min(loadedRowCount, query.getRowCount());
    }

    public int getColumnCount() {
        return query.getDataItems().length;
    }

    @Override
    public String getColumnName(int column) {
        return getDataItem(column).getName();
    }

    public Object getValueAt(int row, int column) {
        return query.getDisplayedValue(row, column);
    }

    public String getFormat(int column) {
        return getDataItem(column).getFormat();
    }

    public Class<?> getUnformattedColumnClass(int column) {
        return getDataItem(column).getValueClass();
    }

    public Object getUnformattedValueAt(int row, int column) {
        return query.getRawValue(row, column);
    }

    public String getFormattedValueAt(int row, int column) {
        return query.getDisplayedValue(row, column);
    }

    public boolean isTrueRowCountCalculated() {
        return trueRowCountCalculated;
    }

    public void setTrueRowCountCalculated(boolean trueRowCountCalculated) {
        this.trueRowCountCalculated = trueRowCountCalculated;
    }

    public boolean isOfflineResultSetsEnabled() {
        return offlineResultSetsEnabled;
    }

    public BusinessQuery getBusinessQuery() {
        return query;
    }
}
