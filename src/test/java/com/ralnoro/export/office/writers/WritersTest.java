/*
 * Sends the same six writes (text, formatted number, formulas, and header-styled cells) through
 * the streaming writer and the POI XSSF writer, then saves and reopens each result as .xlsx to
 * check it. It also checks that invalid arguments raise IllegalArgumentException carrying the text
 * of the resource format filled with those arguments.
 */
package com.ralnoro.export.office.writers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ralnoro.export.office.RB;
import com.ralnoro.export.office.styles.CellStyleIndexProviderFactory;
import com.ralnoro.export.office.styles.CellType;
import com.ralnoro.export.office.writers.impl.POIExcelWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.MessageFormat;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class WritersTest {

    /**
     * The writer must also be a WorkbookProvider, because the header style index is only valid in
     * the workbook it was created for. Write arguments are value, row, column, then an optional
     * data format and an optional style index.
     */
    private static Sheet writeCells(ExcelWriter writer) throws Exception {
        int styleIndex = CellStyleIndexProviderFactory.getCellStyleIndexProvider()
                .getCellStyleIndexFor(CellType.ROW_COLUMN_HEADER, ((WorkbookProvider) writer).getWorkbook());
        // The markup characters must come back unchanged after the save.
        writer.write("text <&>", 0, 0);
        writer.write(1.5, 0, 1, "0.00");
        // Row 1, column 0; B1 refers to row 0, column 1, the 1.5 written above.
        writer.writeFormula("B1*2", 1, 0);
        writer.writeFormula("B1+1", 1, 1, styleIndex);
        writer.write("styled", 2, 0, styleIndex);
        writer.write(3, 2, 1, "0.0", styleIndex);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writer.save(bytes);
        return new XSSFWorkbook(new ByteArrayInputStream(bytes.toByteArray())).getSheetAt(0);
    }

    private static void assertCells(Sheet sheet) {
        assertEquals("text <&>", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals(1.5, sheet.getRow(0).getCell(1).getNumericCellValue(), 0);
        assertEquals("0.00", sheet.getRow(0).getCell(1).getCellStyle().getDataFormatString());
        assertEquals("B1*2", sheet.getRow(1).getCell(0).getCellFormula());
        assertEquals("B1+1", sheet.getRow(1).getCell(1).getCellFormula());
        // A solid fill shows that the header style was applied to the formula cell.
        assertEquals(CellStyle.SOLID_FOREGROUND, sheet.getRow(1).getCell(1).getCellStyle().getFillPattern());
        Cell styled = sheet.getRow(2).getCell(0);
        assertEquals("styled", styled.getStringCellValue());
        assertEquals(CellStyle.SOLID_FOREGROUND, styled.getCellStyle().getFillPattern());
        Cell styledNumber = sheet.getRow(2).getCell(1);
        assertEquals(CellStyle.SOLID_FOREGROUND, styledNumber.getCellStyle().getFillPattern());
        // The number keeps its own "0.0" format while also taking the header style's fill, so the
        // writer combines format and style into one cell style.
        assertEquals("0.0", styledNumber.getCellStyle().getDataFormatString());
    }

    @Test
    public void streamingWriterSavesAWorkbookWithTheWrittenCells() throws Exception {
        assertCells(writeCells(ExcelWriterFactory.getExcelStreamingWriter()));
    }

    @Test
    public void poiWriterSavesAWorkbookWithTheWrittenCells() throws Exception {
        assertCells(writeCells(ExcelWriterFactory.getExcelPOIWriter(POIExcelType.XSSF)));
        // The POI writer factory yields null for the streaming type.
        assertNull(ExcelWriterFactory.getExcelPOIWriter(POIExcelType.SXSSF));
    }

    /**
     * fail throws an AssertionError, which the catch does not take, so a write that is accepted
     * still fails the test. The expected message is the resource pattern formatted with args.
     */
    private static void assertRefused(Runnable write, String key, Object... args) {
        try {
            write.run();
            fail("accepted " + key);
        } catch (IllegalArgumentException e) {
            assertEquals(MessageFormat.format(RB.getStringResource(key), args), e.getMessage());
        }
    }

    @Test
    public void badArgumentsAreRefusedWithTheResourceMessages() {
        final ExcelWriter streaming = ExcelWriterFactory.getExcelStreamingWriter();
        // The message arguments are the rejected value followed by the row and column.
        assertRefused(() -> streaming.write(Double.NaN, 0, 0, null), "SASExportOffice.NaNOrNegativeArgument.fmt.txt",
                Double.NaN, 0, 0);
        // The expected arguments give 1.0, not 1, because the int value reaches the message as a
        // double; the style index -1 is the fourth argument.
        assertRefused(() -> streaming.write(1, 0, 0, null, -1), "SASExportOffice.NaNOrNegativeArgument1.fmt.txt",
                1.0, 0, 0, -1);
        assertRefused(() -> streaming.write("a", -1, 0), "SASExportOffice.nullOrNegativeArgument.fmt.txt", "a", -1, 0);
        streaming.save(new ByteArrayOutputStream()); // removes its temporary files
        final ExcelWriter poi = ExcelWriterFactory.getExcelPOIWriter(POIExcelType.HSSF);
        assertRefused(() -> poi.writeFormula(null, 0, 0), "SASExportOffice.nullOrNegativeArgument.fmt.txt", null, 0, 0);
        assertRefused(() -> poi.save(null), "POIExcelWriter.nullOutputStream.txt");
        // The constructor refuses the streaming type, and the message names the type.
        assertRefused(() -> new POIExcelWriter(POIExcelType.SXSSF), "POIExcelWriter.unsupportedExcelVersion.fmt.txt",
                "SXSSF");
        // The two-argument lookup joins prefix and key, giving the same text as the full key.
        assertEquals(RB.getStringResource("POIExcelWriter.nullOutputStream.txt"),
                RB.getStringResource("POIExcelWriter.", "nullOutputStream.txt"));
    }
}
