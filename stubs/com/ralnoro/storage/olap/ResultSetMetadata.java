package com.ralnoro.storage.olap;

import java.util.Arrays;

/**
 * Stand-in for an OLAP engine's result set metadata: its axes.
 */
public class ResultSetMetadata implements ResultSetMetadataInterface {

    private final AxisInterface[] axes;

    public ResultSetMetadata(AxisInterface... axes) {
        this.axes = axes;
    }

    public AxisInterface[] getAxes(int start, int count) {
        return Arrays.copyOfRange(axes, start, count == -1 ? axes.length : start + count);
    }

    /** The axis of that number, or null. */
    public AxisInterface getAxis(int axisNumber) throws OLAPException {
        for (AxisInterface axis : axes) {
            if (axis.getAxisNumber() == axisNumber) {
                return axis;
            }
        }
        return null;
    }
}
