package com.ralnoro.export.office.commands;

/**
 * Class defining values of the attributes used by Excel-related export commands (if needed).
 */
public abstract class AttributeValues {
    /**
     * The default value of {@link AttributeNames#AUTOSIZE_COLUMN_HEADERS}.
     */
    public static final boolean AUTOSIZE_COLUMN_HEADERS_DEFAULT_VALUE = true;

}
