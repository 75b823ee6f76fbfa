package com.ralnoro.table;

/**
 * Stand-in for the hosting platform's table model that may report fewer rows than it has until
 * its true row count is calculated.
 */
public interface TrueRowCountCalculatedInterface {

    boolean isTrueRowCountCalculated();

    void setTrueRowCountCalculated(boolean trueRowCountCalculated);
}
