package com.ralnoro.iquery.metadata.business;

/**
 * Stand-in for the hosting platform's usage of a data item (null for any other usage).
 */
public enum DataItemActionType {
    USAGE_AGGREGATE
}
