package com.ralnoro.storage.olap;

/**
 * Stand-in for the hosting platform's OLAP tuple element: a member or a measure.
 */
public interface TupleElementInterface {

    TupleElementType getType() throws OLAPException;

    String getName() throws OLAPException;

    String getLabel() throws OLAPException;

    String getUniqueLevelName() throws OLAPException;

    int getMinimumCoordinate() throws OLAPException;
}
