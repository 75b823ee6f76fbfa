package com.ralnoro.storage.olap;

/**
 * Stand-in for an OLAP engine's tuple element. Its minimum coordinate is set by the Axis that
 * holds it, so each tuple needs elements of its own.
 */
public class TupleElement implements TupleElementInterface {

    private final TupleElementType type;
    private final String name;
    private final String label;
    private final String uniqueLevelName;
    int minimumCoordinate;

    public TupleElement(TupleElementType type, String name, String label, String uniqueLevelName) {
        this.type = type;
        this.name = name;
        this.label = label;
        this.uniqueLevelName = uniqueLevelName;
    }

    public TupleElementType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getUniqueLevelName() {
        return uniqueLevelName;
    }

    public int getMinimumCoordinate() {
        return minimumCoordinate;
    }

    boolean isSameMemberAs(TupleElement other) {
        return name.equals(other.name) && uniqueLevelName.equals(other.uniqueLevelName);
    }
}
