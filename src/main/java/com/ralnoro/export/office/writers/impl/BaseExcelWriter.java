/*
 * Holds the workbook and two per-writer caches that turn a format string, alone or combined with
 * an existing style index, into a cell style that is created once and then reused. Subclasses must
 * set workBook and dataFormat before the style helpers run, since both are used without null
 * checks.
 */
package com.ralnoro.export.office.writers.impl;

import com.ralnoro.export.office.writers.ExcelWriter;
import com.ralnoro.export.office.writers.WorkbookProvider;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Basic functionality that {@link POIExcelWriter} should reuse to avoid
 * duplicating code.
 * 
 */
public abstract class BaseExcelWriter implements ExcelWriter, WorkbookProvider {

    // Main variables per workbook
    protected Workbook workBook;
    /**
     * Maps a format string, keyed exactly as passed, to a style that has only that data format.
     */
    protected Map<String, CellStyle> styles;
    /**
     * Keyed by the trimmed format plus ^^ plus the base style index, holding clones of the base
     * style with the format applied.
     */
    protected Map<String, CellStyle> stylesWithFormat;
    protected DataFormat dataFormat = null;


    public BaseExcelWriter() {
        styles = new HashMap<String, CellStyle>();
        stylesWithFormat = new HashMap<String, CellStyle>();
    }

    /**
     * Declared in ExcelWriter
     */
    public abstract void writeFormula(String value, int row, int column,
            int styleIndex);

    public abstract void writeFormula(String value, int row, int column);

    public abstract void write(double value, int row, int column,
            String formatString, int styleIndex);

    public abstract void write(double value, int row, int column,
            String formatString);

    public abstract void write(String value, int row, int column, int styleIndex);

    public abstract void write(String value, int row, int column);

    public abstract void save(OutputStream outputStream);


    /**
     * Implementation of WorkbookProvider
     */
    public Workbook getWorkbook() {
        return workBook;
    }


    /**
     * Returns styleIndex unchanged for a null format, and a format-only style when styleIndex is
     * negative.
     */
    protected int getStyleWithFormatIndex(String formatString, int styleIndex) {

        if (formatString == null)
            return styleIndex;

        if (styleIndex < 0)
            return getStyleIndex(formatString);

        CellStyle fmtstyle = null;
        // For format 0.00 and style 5 the key is 0.00^^5, so within this writer that pair keeps
        // returning the same clone, while another base index gets its own clone.
        String name = formatString.trim() + "^^" + styleIndex;

        if (stylesWithFormat.containsKey(name)) {
            fmtstyle = stylesWithFormat.get(name);
        } else {
            fmtstyle = workBook.createCellStyle();
            // Cloning before setting the format keeps the base style's other settings and changes
            // only the number format.
            fmtstyle.cloneStyleFrom(workBook.getCellStyleAt((short) styleIndex));
            fmtstyle.setDataFormat(dataFormat.getFormat(formatString));
            stylesWithFormat.put(name, fmtstyle);
        }

        if (fmtstyle != null)
            styleIndex = fmtstyle.getIndex();

        return styleIndex;
    }

    protected int getStyleIndex(String formatString) {

        int styleIndex = -1;

        if (formatString != null) {

            CellStyle style = null;

            if (styles.containsKey(formatString)) {
                style = styles.get(formatString);
            } else {
                style = workBook.createCellStyle();
                style.setDataFormat(dataFormat.getFormat(formatString));
                styles.put(formatString, style);
            }

            if (style != null)
                styleIndex = style.getIndex();
        }

        return styleIndex;
    }
}
