/*
 * Writes string, numeric and formula values into one sheet of an in-memory Apache POI workbook,
 * either HSSF or XSSF, and saves it to a stream. Each write checks its arguments, throwing
 * IllegalArgumentException with a bundle message, then gets the cell through ExcelWriterHelper.
 * Styles come either from an index checked with ExportUtil.validateStyleIndex or from a format
 * string turned into a cached CellStyle through the inherited maps.
 */
package com.ralnoro.export.office.writers.impl;

import com.ralnoro.export.office.ExportUtil;
import com.ralnoro.export.office.writers.POIExcelType;
import com.ralnoro.text.Message;
import com.ralnoro.util.UncheckedException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * {@link com.ralnoro.export.office.writers.ExcelWriter} implementation that uses
 * Apache POI APIs to write Excel values and properties.
 * 
 */
public class POIExcelWriter extends BaseExcelWriter {

    // Main variables per worksheet
    protected Sheet sheet = null;
    protected Row row = null;
    /**
     * Holds the cell touched by the latest write; each write replaces it, so it reflects only the
     * last call.
     */
    protected Cell cell = null;

    // For current cell
    protected CellStyle cellStyle = null;

    // Logger
    final Logger logger = Logger.getLogger(POIExcelWriter.class.getName());

    // Resource bundle
    final ResourceBundle bundle = ResourceBundle.getBundle(
            "com.ralnoro.export.office.Resources", Locale.getDefault());
    public static final String RB_KEY = "POIExcelWriter.";

    /**
     * Only HSSF and XSSF are accepted; SXSSF reaches the default branch and throws, and a null
     * version throws NullPointerException at the switch.
     */
    public POIExcelWriter(POIExcelType excelVersion) {

        switch (excelVersion) {
        case HSSF:
            workBook = new HSSFWorkbook();
            break;
        case XSSF:
            workBook = new XSSFWorkbook();
            break;
        default:
            throw new IllegalArgumentException(Message.format(bundle,
                    "POIExcelWriter.unsupportedExcelVersion.fmt.txt",
                    excelVersion.name()));
        }

        // This is the single sheet every write targets, and dataFormat must exist before any
        // format string is turned into a style.
        sheet = workBook.createSheet("new sheet");
        dataFormat = workBook.createDataFormat();
    }

    /**
     * Sets only the value; this overload applies no style.
     */
    @Override
    public void write(String value, int rowIndex, int columnIndex) {

        if (value != null && rowIndex >= 0 && columnIndex >= 0) {
            cell = ExcelWriterHelper.locateCell(sheet, rowIndex, columnIndex);
            cell.setCellValue(value);
        } else
            throw new IllegalArgumentException(Message.format(bundle,
                    "SASExportOffice.nullOrNegativeArgument.fmt.txt",
                    value, rowIndex, columnIndex));
    }

    @Override
    public void write(String value, int rowIndex, int columnIndex, int styleIndex) {

        if (value != null && rowIndex >= 0 && columnIndex >= 0) {

            cell = ExcelWriterHelper.locateCell(sheet, rowIndex, columnIndex);
            cell.setCellValue(value);
            // An index that fails validation does not abort the call: the text is already written,
            // and only a warning is logged.
            if (ExportUtil.validateStyleIndex(workBook,
                    styleIndex) != ExportUtil.INVALID_STYLE_INDEX)
                cell.setCellStyle(workBook.getCellStyleAt((short) styleIndex));
            else
                logger.log(
                        Level.WARN,
                        Message.format(bundle,
                                "SASExportOffice.invalidStyleIndex.fmt.txt",
                                styleIndex));
        } else {
            throw new IllegalArgumentException(Message.format(bundle,
                    "SASExportOffice.nullOrNegativeArgument.fmt.txt",
                    value, rowIndex, columnIndex));
        }
    }

    /**
     * NaN is rejected along with negative positions. The format becomes a cached style carrying
     * nothing but that data format, and a format seen before reuses the same CellStyle.
     */
    @Override
    public void write(double value, int rowIndex, int columnIndex, String format) {

        if (!Double.isNaN(value) && rowIndex >= 0 && columnIndex >= 0) {
            cell = ExcelWriterHelper.locateCell(sheet, rowIndex, columnIndex);
            cell.setCellValue(value);
            setCurrentCellStyle(format);
            cell.setCellStyle(cellStyle);
        } else {
            throw new IllegalArgumentException(Message.format(bundle,
                    "SASExportOffice.NaNOrNegativeArgument.fmt.txt",
                    value, rowIndex, columnIndex));
        }
    }

    @Override
    public void write(double value, int rowIndex, int columnIndex, String format,
            int styleIndex) {

        // Unlike the string overloads, a negative style index is rejected here with an exception
        // rather than a warning.
        if (!Double.isNaN(value) && rowIndex >= 0 && columnIndex >= 0
                && styleIndex >= 0) {

            cell = ExcelWriterHelper.locateCell(sheet, rowIndex, columnIndex);
            cell.setCellValue(value);

            styleIndex = ExportUtil.validateStyleIndex(
                    workBook, styleIndex);

            // With a format, the result is a cached copy of the style carrying that format; for
            // example, format 0.00 with style 5 yields the index of the clone stored under
            // 0.00^^5.
            styleIndex = (format != null) ? getStyleWithFormatIndex(format,
                    styleIndex) : styleIndex;

            // A negative result leaves the value written but sets no style, and cellStyle keeps
            // its previous value.
            if (styleIndex >= 0) {
                cellStyle = workBook.getCellStyleAt((short) styleIndex);
                cell.setCellStyle(cellStyle);
            }
        } else {
            throw new IllegalArgumentException(Message.format(bundle,
                    "SASExportOffice.NaNOrNegativeArgument1.fmt.txt",
                    value, rowIndex, columnIndex, styleIndex));
        }
    }

    @Override
    public void writeFormula(String formula, int rowIndex, int columnIndex) {

        if (formula != null && rowIndex >= 0 && columnIndex >= 0) {
            cell = ExcelWriterHelper.locateCell(sheet, rowIndex,
                    columnIndex);
            cell.setCellFormula(formula);
        } else {
            throw new IllegalArgumentException(Message.format(bundle,
                    "SASExportOffice.nullOrNegativeArgument.fmt.txt",
                    formula, rowIndex, columnIndex));
        }
    }

    /**
     * Mirrors the styled string write: the formula is set first, and an index that fails
     * validation only logs a warning.
     */
    @Override
    public void writeFormula(String formula, int rowIndex, int columnIndex,
            int styleIndex) {

        if (formula != null && rowIndex >= 0 && columnIndex >= 0) {

            cell = ExcelWriterHelper.locateCell(sheet, rowIndex,
                    columnIndex);
            cell.setCellFormula(formula);

            if (ExportUtil.validateStyleIndex(workBook,
                    styleIndex) != ExportUtil.INVALID_STYLE_INDEX)
                cell.setCellStyle(workBook.getCellStyleAt((short) styleIndex));
            else
                logger.log(
                        Level.WARN,
                        Message.format(bundle,
                                "SASExportOffice.invalidStyleIndex.fmt.txt",
                                styleIndex));
        } else {
            throw new IllegalArgumentException(Message.format(bundle,
                    "SASExportOffice.nullOrNegativeArgument.fmt.txt",
                    formula, rowIndex, columnIndex));
        }
    }

    /**
     * A null stream throws, while a null workbook writes nothing; an IOException from POI is
     * rethrown as UncheckedException, so callers need not handle a checked exception.
     */
    @Override
    public void save(OutputStream outputStream) {

        if (outputStream != null) {
            if (workBook != null) {
                try {
                    workBook.write(outputStream);
                } catch (IOException e) {
                    throw new UncheckedException(e, null);
                }
            }
        } else {
            throw new IllegalArgumentException(
                    bundle.getString(RB_KEY + "nullOutputStream" + ".txt"));
        }
    }

    /**
     * Does the same lookup as getStyleIndex and shares its styles map, which is keyed by the
     * untrimmed format string, so both paths return the same CellStyle for one format; a null
     * format leaves cellStyle null.
     */
    protected void setCurrentCellStyle(String formatString) {
        cellStyle = null;
        if (formatString != null) {
            if (styles.containsKey(formatString))
                cellStyle = styles.get(formatString);
            else {
                cellStyle = workBook.createCellStyle();
                cellStyle.setDataFormat(dataFormat.getFormat(formatString));
                styles.put(formatString, cellStyle);
            }
        }
    }
}
