package com.ralnoro.export.office.styles.impl;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FontFamily;
import org.apache.poi.ss.usermodel.FontScheme;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellBorder;

/**
 * Built-in Cell styles available from the Cell Styles group on the Home tab in
 * Office 2010, such as Heading 1 and 60% - Accent 1.
 */
public enum Excel2010BuiltInCellStyles {

    /**
     * Heading 1: bold 15pt Calibri with a thick accent-colored bottom border.
     */
    HEADING_1() {

        // Only XSSF workbooks get a style; any other workbook, including HSSF, returns -1. The
        // style is built once per workbook and its index cached in the helper under the workbook's
        // hashCode and this constant's name.
        public short getCellStyleIndex(Workbook workbook) {

            short styleIndex = -1;

            if (workbook instanceof XSSFWorkbook) {

                XSSFWorkbook xssfWorkbook = (XSSFWorkbook) workbook;
                short returnedStyleIndex = Excel2010BuiltInCellStylesHelper
                        .getStyleIndex(xssfWorkbook.hashCode(),
                                HEADING_1.name());

                // -1 from the helper means nothing is recorded yet, so the style is created now.
                if (returnedStyleIndex == -1) {

                    XSSFCellStyle style = xssfWorkbook.createCellStyle();
                    styleIndex = style.getIndex();
                    // Recording before the border and font are set is fine, because the index
                    // belongs to the style object that is modified below.
                    Excel2010BuiltInCellStylesHelper.recordStyle(
                            xssfWorkbook.hashCode(), HEADING_1.name(),
                            styleIndex);

                    // style border bottom: theme 4, thick
                    XSSFColor borderColor = new XSSFColor();
                    borderColor.setTheme(4);
                    style.setBorderColor(XSSFCellBorder.BorderSide.BOTTOM, borderColor);
                    style.setBorderBottom(BorderStyle.THICK);

                    // style font: Calibri, size = 15, rgb = 1F497D, bold
                    XSSFColor fontColor = new XSSFColor();
                    fontColor.setTheme(3);
                    fontColor.setRgb(new byte[] { 0x1F, 0x49, 0x7D });
                    // A new font is added to the workbook each time this style is built, which
                    // happens once per workbook hash.
                    XSSFFont font = xssfWorkbook.createFont();
                    font.setBold(true);
                    font.setFontHeightInPoints((short) 15);
                    font.setFontName(CALIBRI_FONT_NAME);
                    font.setColor(fontColor);
                    font.setFamily(FontFamily.SWISS);
                    font.setScheme(FontScheme.MINOR);
                    style.setFont(font);

                }
                else
                    styleIndex = returnedStyleIndex;
            }
            return styleIndex;
        }
    },

    /**
     * 60% - Accent 1: white 11pt Calibri on a tinted accent-1 fill.
     */
    SIXTY_PERCENT_ACCENT_1() {

        // Same caching scheme as HEADING_1, under the name SIXTY_PERCENT_ACCENT_1. Non-XSSF
        // workbooks return -1.
        public short getCellStyleIndex(Workbook workbook) {

            short styleIndex = -1;

            if (workbook instanceof XSSFWorkbook) {

                XSSFWorkbook xssfWorkbook = (XSSFWorkbook) workbook;
                short returnedStyleIndex = Excel2010BuiltInCellStylesHelper
                        .getStyleIndex(xssfWorkbook.hashCode(),
                                SIXTY_PERCENT_ACCENT_1.name());

                if (returnedStyleIndex == -1) {

                    XSSFCellStyle style = xssfWorkbook.createCellStyle();
                    // The index is read before recording; recordStyle ignores negative indices, so
                    // a failed index would not be cached.
                    styleIndex = style.getIndex();
                    Excel2010BuiltInCellStylesHelper.recordStyle(
                            xssfWorkbook.hashCode(),
                            SIXTY_PERCENT_ACCENT_1.name(), styleIndex);

                    // Font: Calibri, 11, FFFFFF
                    XSSFColor fontColor = new XSSFColor();
                    fontColor.setTheme(0);
                    fontColor.setRgb(new byte[] { (byte) 0xFF, (byte) 0xFF,
                            (byte) 0xFF });
                    XSSFFont font = xssfWorkbook.createFont();
                    font.setFontHeightInPoints((short) 11);
                    font.setFontName(CALIBRI_FONT_NAME);
                    font.setColor(fontColor);
                    font.setFamily(FontFamily.SWISS);
                    font.setScheme(FontScheme.MINOR);
                    style.setFont(font);

                    // Fill: solid foreground
                    style.setFillPattern(CellStyle.SOLID_FOREGROUND);
                    XSSFColor fillForegroundColor = new XSSFColor();
                    fillForegroundColor.setTheme(4);
                    // In the OOXML color model, tint lies between -1.0 and 1.0, and a positive
                    // value lightens the theme color.
                    fillForegroundColor.setTint(0.3999755851924192);
                    style.setFillForegroundColor(fillForegroundColor);

                    style.setFillBackgroundColor((short) 65);
                }
                else
                    styleIndex = returnedStyleIndex;
            }
            return styleIndex;
        }
    };

    /**
     * Returns the index of this cell style within the workbook's list of cell
     * styles. If the built-in Excel cell style could not be located or an index
     * could not otherwise be retrieved, this method should return -1.
     * 
     * @param workbook
     *            The Excel workbook whose cell styles are supposed to be
     *            searched
     * @return The index of the built-in cell style within the workbook's list
     *         of cell styles, or -1 if the style cannot be located or the index
     *         could not otherwise be retrieved.
     */
    public abstract short getCellStyleIndex(Workbook workbook);

    // Constants
    private static final String CALIBRI_FONT_NAME = "Calibri";
}
