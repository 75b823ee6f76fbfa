package com.ralnoro.export.office.writers;

import java.io.OutputStream;

/**
 * Allows specialized writing and saving of the Excel file.
 */
public interface ExcelWriter {

    /**
     * Write a String representation of the content at this position and style.
     * 
     * @param value
     *            The String value to write.
     * @param rowIndex
     *            The row index of the cell.
     * @param columnIndex
     *            The column index of the cell.
     * @param styleIndex
     *            The style index for the cell.
     */
    void write(String value, int rowIndex, int columnIndex, int styleIndex);

    /**
     * Write a String representation of the content at this position. The cell
     * will be styled with the default style for string cells.
     * 
     * @param value
     *            The String value to write.
     * @param rowIndex
     *            The row index of the cell.
     * @param columnIndex
     *            The column index of the cell.
     */
    void write(String value, int rowIndex, int columnIndex);

    /**
     * Write a String representation of the given formula contained at this
     * position and style.
     * 
     * @param formula
     *            The formula to write.
     * @param rowIndex
     *            The row index of the cell.
     * @param columnIndex
     *            The column index of the cell.
     * @param styleIndex
     *            The style index for the cell.
     */
    void writeFormula(String formula, int rowIndex, int columnIndex,
            int styleIndex);

    /**
     * Write a String representation of the given formula contained at this
     * position. The cell will be styled with the default style for string
     * cells.
     * 
     * @param formula
     *            The formula to write.
     * @param rowIndex
     *            The row index of the cell.
     * @param columnIndex
     *            The column index of the cell.
     */
    void writeFormula(String formula, int rowIndex, int columnIndex);

    /**
     * Write the value at this position and style.
     * 
     * @param value
     *            The value to write.
     * @param rowIndex
     *            The row index of the cell.
     * @param columnIndex
     *            The column index of the cell.
     * @param format
     *            The display format for the cell.
     * @param styleIndex
     *            The style index for the cell.
     */
    void write(double value, int rowIndex, int columnIndex, String format,
            int styleIndex);

    /**
     * Write the value at this position with the given display format.
     * 
     * @param value
     *            The value to write.
     * @param rowIndex
     *            The row index of the cell.
     * @param columnIndex
     *            The column index of the cell.
     * @param format
     *            The display format for the cell.
     */
    void write(double value, int rowIndex, int columnIndex, String format);

    /**
     * Save the workbook to the given Output stream.
     * 
     * @param output
     *            The output stream to write the workbook to.
     */
    void save(OutputStream output);

}
