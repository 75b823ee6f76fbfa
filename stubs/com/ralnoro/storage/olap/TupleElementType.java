package com.ralnoro.storage.olap;

/**
 * Stand-in for the hosting platform's kinds of tuple elements.
 */
public enum TupleElementType {
    MEMBER, MEASURE
}
