package com.ralnoro.iquery.metadata.business;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the hosting platform's business query: its model, its data items and, in place
 * of running it, its result rows as raw values with their displayed text.
 */
public class BusinessQuery {

    private final BusinessModel businessModel;
    private final DataItem[] dataItems;
    private final List<Object[]> rawRows = new ArrayList<Object[]>();
    private final List<String[]> displayedRows = new ArrayList<String[]>();

    public BusinessQuery(BusinessModel businessModel, DataItem... dataItems) {
        this.businessModel = businessModel;
        this.dataItems = dataItems;
    }

    public BusinessModel getBusinessModel() {
        return businessModel;
    }

    public DataItem[] getDataItems() {
        return dataItems;
    }

    /** The item of that name, or null. */
    public DataItem getDataItem(String name) {
        for (DataItem dataItem : dataItems) {
            if (dataItem.getName().equals(name)) {
                return dataItem;
            }
        }
        return null;
    }

    public void addRow(Object[] rawValues, String[] displayedValues) {
        rawRows.add(rawValues);
        displayedRows.add(displayedValues);
    }

    public int getRowCount() {
        return rawRows.size();
    }

    public Object getRawValue(int row, int column) {
        return rawRows.get(row)[column];
    }

    public String getDisplayedValue(int row, int column) {
        return displayedRows.get(row)[column];
    }
}
