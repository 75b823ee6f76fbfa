package com.ralnoro.storage.olap;

/**
 * Stand-in for the hosting platform's OLAP result set metadata; a count of -1 means all.
 */
public interface ResultSetMetadataInterface {

    AxisInterface[] getAxes(int start, int count) throws OLAPException;

    AxisInterface getAxis(int axisNumber) throws OLAPException;
}
