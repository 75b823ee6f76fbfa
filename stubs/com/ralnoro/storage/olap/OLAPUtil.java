package com.ralnoro.storage.olap;

/**
 * Stand-in for the hosting platform's OLAP helpers.
 */
public class OLAPUtil {

    /** The largest number of elements in any of the tuples. */
    public static int getMaximumTupleDepth(TupleInterface[] tuples) throws OLAPException {
        int depth = 0;
        for (TupleInterface tuple : tuples) {
            depth = Math.max(depth, tuple.getElements(0, -1).length);
        }
        return depth;
    }

    /**
     * Each tuple's element at the level, null where a tuple is shallower. Callers pass only false
     * and -1 as the last two arguments.
     */
    public static TupleElementInterface[] getTupleElementsForLevel(int level, TupleInterface[] tuples,
            boolean unused, int unusedIndex) throws OLAPException {
        TupleElementInterface[] levelElements = new TupleElementInterface[tuples.length];
        for (int i = 0; i < tuples.length; i++) {
            TupleElementInterface[] elements = tuples[i].getElements(0, -1);
            levelElements[i] = level < elements.length ? elements[level] : null;
        }
        return levelElements;
    }

    /**
     * Axis 0 varies fastest: ordinal = c0 + c1 * (tuples on axis 0) + ...; coordinates beyond the
     * axes are ignored.
     */
    public static long calculateCellOrdinal(ResultSetMetadataInterface metadata, int[] coordinates)
            throws OLAPException {
        AxisInterface[] axes = metadata.getAxes(0, -1);
        long ordinal = 0;
        long stride = 1;
        for (int i = 0; i < axes.length && i < coordinates.length; i++) {
            ordinal += coordinates[i] * stride;
            stride *= metadata.getAxis(i).getTupleCount();
        }
        return ordinal;
    }
}
