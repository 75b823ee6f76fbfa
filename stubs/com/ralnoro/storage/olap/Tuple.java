/*
 * getElements copies from start; a count of -1 reaches the end.
 */
package com.ralnoro.storage.olap;

import java.util.Arrays;

/**
 * Stand-in for an OLAP engine's tuple on an axis.
 */
public class Tuple implements TupleInterface {

    private final AxisInterface axis;
    private final TupleElement[] elements;

    Tuple(AxisInterface axis, TupleElement[] elements) {
        this.axis = axis;
        this.elements = elements;
    }

    public TupleElementInterface[] getElements(int start, int count) {
        return Arrays.copyOfRange(elements, start, count == -1 ? elements.length : start + count, TupleElementInterface[].class);
    }

    public AxisInterface getAxis() {
        return axis;
    }
}
