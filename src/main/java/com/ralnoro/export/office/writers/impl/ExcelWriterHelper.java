package com.ralnoro.export.office.writers.impl;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellUtil;

/**
 * Sheet and cell helpers shared by the writers in this package.
 */
public class ExcelWriterHelper {

    private ExcelWriterHelper() {
    }

    /**
     * Returns the cell at the given 0-based indexes, creating it, and its row, when missing.
     */
    public static Cell locateCell(Sheet sheet, int rowIndex, int columnIndex) {
        return CellUtil.getCell(CellUtil.getRow(rowIndex, sheet), columnIndex);
    }

    /**
     * Removes every row of the sheet. The rows are collected first, because removing a row while
     * iterating over the sheet would break the iteration.
     */
    public static void removeAllRowsFromSheet(Sheet sheet) {
        List<Row> rows = new ArrayList<Row>();
        for (Row row : sheet) {
            rows.add(row);
        }
        for (Row row : rows) {
            sheet.removeRow(row);
        }
    }
}
