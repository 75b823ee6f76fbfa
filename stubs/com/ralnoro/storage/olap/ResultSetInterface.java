package com.ralnoro.storage.olap;

/**
 * Stand-in for the hosting platform's OLAP result set; cell ordinals are inclusive.
 */
public interface ResultSetInterface {

    ResultSetMetadataInterface getResultSetMetadata() throws OLAPException;

    Object[] getCells(long firstOrdinal, long lastOrdinal) throws OLAPException;

    Object[] getFormattedCells(long firstOrdinal, long lastOrdinal) throws OLAPException;
}
