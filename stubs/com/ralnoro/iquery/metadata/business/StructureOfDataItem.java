package com.ralnoro.iquery.metadata.business;

/**
 * Stand-in for the hosting platform's structure of a data item (null for any other structure).
 */
public enum StructureOfDataItem {
    STRUCTURE_COLUMN
}
