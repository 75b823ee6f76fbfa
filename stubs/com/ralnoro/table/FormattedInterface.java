package com.ralnoro.table;

/**
 * Stand-in for the hosting platform's table model with raw values beside the displayed ones.
 */
public interface FormattedInterface {

    String getFormat(int column);

    Class<?> getUnformattedColumnClass(int column);

    Object getUnformattedValueAt(int row, int column);

    String getFormattedValueAt(int row, int column);
}
