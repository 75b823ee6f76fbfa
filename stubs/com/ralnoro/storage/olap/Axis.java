package com.ralnoro.storage.olap;

import java.util.Arrays;

/**
 * Stand-in for an OLAP engine's axis, built from the elements of each tuple. An element's minimum
 * coordinate is the first tuple index of the run of neighbouring tuples that share it and all
 * elements above it.
 */
public class Axis implements AxisInterface {

    private final int axisNumber;
    private final String[] axisHeaders;
    private final String[] uniqueLevelNames;
    private final Tuple[] tuples;

    public Axis(int axisNumber, String[] axisHeaders, String[] uniqueLevelNames, TupleElement[]... tupleElements) {
        this.axisNumber = axisNumber;
        this.axisHeaders = axisHeaders;
        this.uniqueLevelNames = uniqueLevelNames;
        tuples = new Tuple[tupleElements.length];
        for (int t = 0; t < tupleElements.length; t++) {
            boolean sharedAbove = t > 0;
            for (int level = 0; level < tupleElements[t].length; level++) {
                TupleElement element = tupleElements[t][level];
                sharedAbove = sharedAbove && level < tupleElements[t - 1].length
                        && element.isSameMemberAs(tupleElements[t - 1][level]);
                element.minimumCoordinate = sharedAbove ? tupleElements[t - 1][level].minimumCoordinate : t;
            }
            tuples[t] = new Tuple(this, tupleElements[t]);
        }
    }

    public int getAxisNumber() {
        return axisNumber;
    }

    public int getTupleCount() {
        return tuples.length;
    }

    public TupleInterface getTuple(int index) {
        return tuples[index];
    }

    public TupleInterface[] getTuples(int start, int count) {
        return Arrays.copyOfRange(tuples, start, count == -1 ? tuples.length : start + count, TupleInterface[].class);
    }

    public String[] getAxisHeaders() {
        return axisHeaders;
    }

    public String[] getUniqueLevelNames() {
        return uniqueLevelNames;
    }
}
