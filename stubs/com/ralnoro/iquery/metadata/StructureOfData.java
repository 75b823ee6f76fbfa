package com.ralnoro.iquery.metadata;

/**
 * Stand-in for the hosting platform's structure of a business model's data.
 */
public enum StructureOfData {
    RELATIONAL, MULTIDIMENSIONAL;

    public boolean isRelational() {
        return this == RELATIONAL;
    }
}
