/*
 * Six final fields set once by the constructor; each getter returns its field as given.
 */
package com.ralnoro.iquery.metadata.business;

/**
 * Stand-in for the hosting platform's data item: a query column or measure.
 */
public class DataItem {

    private final String name;
    private final Class<?> valueClass;
    private final String format;
    private final StructureOfDataItem structure;
    private final DataItemActionType usage;
    private final int expressionType;

    public DataItem(String name, Class<?> valueClass, String format, StructureOfDataItem structure,
            DataItemActionType usage, int expressionType) {
        this.name = name;
        this.valueClass = valueClass;
        this.format = format;
        this.structure = structure;
        this.usage = usage;
        this.expressionType = expressionType;
    }

    public String getName() {
        return name;
    }

    public Class<?> getValueClass() {
        return valueClass;
    }

    public String getFormat() {
        return format;
    }

    public StructureOfDataItem getStructure() {
        return structure;
    }

    public DataItemActionType getUsage() {
        return usage;
    }

    public int getExpressionTypeIgnoringFormattingForced() {
        return expressionType;
    }
}
