package com.ralnoro.storage.olap;

/**
 * Stand-in for the hosting platform's OLAP axis; a count of -1 means all.
 */
public interface AxisInterface {

    int getAxisNumber() throws OLAPException;

    int getTupleCount() throws OLAPException;

    TupleInterface getTuple(int index) throws OLAPException;

    TupleInterface[] getTuples(int start, int count) throws OLAPException;

    String[] getAxisHeaders() throws OLAPException;

    String[] getUniqueLevelNames() throws OLAPException;
}
