package com.ralnoro.storage.olap;

/**
 * Stand-in for the hosting platform's OLAP tuple: one element per level; a count of -1 means all.
 */
public interface TupleInterface {

    TupleElementInterface[] getElements(int start, int count) throws OLAPException;

    AxisInterface getAxis() throws OLAPException;
}
