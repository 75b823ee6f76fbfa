package com.ralnoro.export.office.writers;

/**
 * This is kept apart from ExcelWriter, so a writer may offer one without the other. A column's
 * width depends on every cell written to it, so it settles only after the column's last write.
 */
public interface SizeColumnToFitHeaderExcelWriter {

    /**
     * Write String values and size the width of the column to the String length
     * for the cell. All cells in an entire column are considered in order to
     * determine the best width.
     * 
     * @param value
     *            The value to write to the specified DataCell position
     * @param row
     *            The position on the row axis.
     * @param column
     *            The position on the column axis.
     * @param styleIndex
     *            The index of the style to use with the cell
     */
    void writeToFitHeaderWidth(String value, int row, int column, int styleIndex);

    /**
     * Write String values and size the width of the column to the String length
     * for the cell. All cells in an entire column are considered in order to
     * determine the best width. This cell will be set to use the default style
     * for header-type output.
     * 
     * @param value
     *            The value to write to the specified DataCell position
     * @param row
     *            The position on the row axis.
     * @param column
     *            The position on the column axis.
     */
    void writeToFitHeaderWidth(String value, int row, int column);
}
