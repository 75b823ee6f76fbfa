package com.ralnoro.storage.olap.export;

import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;

/**
 * Stand-in for the hosting platform's OLAP export helpers.
 */
public class Util {

    public static final int INVALID_MEASURE_ELEMENT_INDEX = -1;

    /** The index of the first measure element, or INVALID_MEASURE_ELEMENT_INDEX. */
    public static int getMeasureElementIndex(TupleElementInterface[] elements) throws OLAPException {
        for (int i = 0; i < elements.length; i++) {
            if (elements[i].getType() == TupleElementType.MEASURE) {
                return i;
            }
        }
        return INVALID_MEASURE_ELEMENT_INDEX;
    }
}
