/*
 * Checks the per-workbook cell style provider. A header style is created once and its index is
 * reused, no new style is added on the second request, and a fresh style is made after the
 * workbook is released. HSSF workbooks and a null cell type both give -1. The built-in HEADING_1
 * style is bold, 15 point, and a separate style.
 */
package com.ralnoro.export.office.styles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ralnoro.export.office.styles.impl.Excel2010BuiltInCellStyles;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class CellStylesTest {

    @Test
    public void headerStyleIsCreatedOncePerWorkbookUntilReleased() {
        CellStyleIndexProvider provider = CellStyleIndexProviderFactory.getCellStyleIndexProvider();
        XSSFWorkbook workbook = new XSSFWorkbook();
        int index = provider.getCellStyleIndexFor(CellType.ROW_COLUMN_HEADER, workbook);
        int styles = workbook.getNumCellStyles();
        assertEquals(index, provider.getCellStyleIndexFor(CellType.ROW_COLUMN_HEADER, workbook));
        // The repeated request must not add a style to the workbook.
        assertEquals(styles, workbook.getNumCellStyles());
        // substring(2) drops the alpha byte of the ARGB hex, leaving the RGB value of the font
        // colour.
        assertEquals("FFFFFF", workbook.getCellStyleAt((short) index).getFont().getXSSFColor().getARGBHex().substring(2));

        int heading = Excel2010BuiltInCellStyles.HEADING_1.getCellStyleIndex(workbook);
        XSSFCellStyle headingStyle = workbook.getCellStyleAt((short) heading);
        assertTrue(headingStyle.getFont().getBold());
        assertEquals(15, headingStyle.getFont().getFontHeightInPoints());
        assertNotEquals(index, heading);

        provider.noMoreCellStyleIndexNeeded(workbook);
        // HEADING_1 created one style in between at index "styles", so the header style recreated
        // after the release gets styles + 1.
        assertEquals(styles + 1, provider.getCellStyleIndexFor(CellType.ROW_COLUMN_HEADER, workbook));
        provider.noMoreCellStyleIndexNeeded(workbook);

        // An .xls workbook gets no header style from this provider, and neither does a null cell
        // type.
        assertEquals(-1, provider.getCellStyleIndexFor(CellType.ROW_COLUMN_HEADER, new HSSFWorkbook()));
        assertEquals(-1, provider.getCellStyleIndexFor(null, workbook));
    }
}
