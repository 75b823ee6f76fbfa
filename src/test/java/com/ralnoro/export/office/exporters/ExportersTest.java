/*
 * Exports the example relational and OLAP models through each exporter's writeToStream into
 * in-memory bytes. It then reopens those bytes with POI and checks cell text, numbers, data
 * formats and the rows where headers, table and footer land. Relational exports go through the
 * HSSF writer and are read back as .xls. OLAP exports go through an XSSF or streaming writer and
 * are read back as .xlsx. Each OLAP export writes into its own local stream, so the threaded
 * test's exports never share a buffer.
 */
package com.ralnoro.export.office.exporters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralnoro.export.office.example.ExportExample;
import com.ralnoro.export.office.writers.ExcelWriter;
import com.ralnoro.export.office.writers.ExcelWriterFactory;
import com.ralnoro.export.office.writers.POIExcelType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class ExportersTest {

    /**
     * JUnit 4 builds a new test instance for every test method, so this buffer only ever holds the
     * one relational export of the running test.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    /**
     * Uses the HSSF writer and the footer "End", and returns the first sheet of the reopened .xls.
     * The arguments after the stream are, in order: start row, row count, null, false, locale, the
     * given headers, the footers and true.
     */
    private Sheet exportRelationalToXls(int startRow, int rowCount, String[] headers) throws Exception {
        RelationalExcelExporter.writeToStream(new RelationalExcelExporter.RelationalWriteParameters(
                ExportExample.relationalModel(), bytes, ExcelWriterFactory.getExcelPOIWriter(POIExcelType.HSSF),
                startRow, rowCount, null, false, Locale.US, headers, new String[] {"End"}, true));
        return new HSSFWorkbook(new ByteArrayInputStream(bytes.toByteArray())).getSheetAt(0);
    }

    @Test
    public void tableModelToXlsGetsTheHeadersLastIntoTheRowsKeptForThem() throws Exception {
        Sheet sheet = exportRelationalToXls(0, -1, new String[] {"H1", "H2"});

        // Each header string takes a row of its own, in the first column, starting at row 0.
        assertEquals("H1", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals("H2", sheet.getRow(1).getCell(0).getStringCellValue());
        // One empty row separates the headers from the exported table.
        assertNull(sheet.getRow(2));
        assertEquals("Shipped", sheet.getRow(3).getCell(1).getStringCellValue());
        // The cell holds a number carrying a date data format, not the displayed text of the
        // value.
        assertEquals(43861, sheet.getRow(4).getCell(1).getNumericCellValue(), 0);
        assertEquals("ddmmmyyyy", sheet.getRow(4).getCell(1).getCellStyle().getDataFormatString());
        assertEquals("End", sheet.getRow(8).getCell(0).getStringCellValue());
    }

    @Test
    public void aStartPastTheRowsRestartsAtRowZeroAndKeepsTheRowCount() throws Exception {
        Sheet sheet = exportRelationalToXls(10, 1, null);

        // Without headers the table starts at row 0, so the single exported data row is row 1, an
        // empty row follows, and the footer is row 3.
        assertEquals("Chairs", sheet.getRow(1).getCell(0).getStringCellValue());
        assertNull(sheet.getRow(2));
        assertEquals("End", sheet.getRow(3).getCell(0).getStringCellValue());
    }

    @Test
    public void olapResultSetToXlsx() throws Exception {
        Sheet sheet = exportOlap(ExcelWriterFactory.getExcelPOIWriter(POIExcelType.XSSF), new String[] {"Top"});

        assertEquals("Top", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals("Sales", sheet.getRow(2).getCell(2).getStringCellValue());
        assertEquals("East", sheet.getRow(4).getCell(0).getStringCellValue());
        assertEquals(1000, sheet.getRow(4).getCell(2).getNumericCellValue(), 0);
        assertEquals("0.0%", sheet.getRow(4).getCell(3).getCellStyle().getDataFormatString());
    }

    /**
     * The bytes are always reopened as XSSFWorkbook, so the writer passed in must produce .xlsx
     * output.
     */
    private static Sheet exportOlap(ExcelWriter writer, String[] headers) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        OLAPExcelExporter.writeToStream(new OLAPExcelExporter.OLAPWriteParameters(ExportExample.olapModel(), bytes,
                writer, 0, -1, false, false, Locale.US, headers, null, true));
        return new XSSFWorkbook(new ByteArrayInputStream(bytes.toByteArray())).getSheetAt(0);
    }

    @Test
    public void olapExportsOnTwoThreadsKeepTheirOwnRows() throws Exception {
        // Two workers each run 20 complete exports at the same time. A run only passes if each
        // sheet has "East" at row 4 and ends at row 7, which is the same layout as the
        // single-threaded test with one header.
        ExecutorService threads = Executors.newFixedThreadPool(2);
        Callable<Void> export = () -> {
            for (int i = 0; i < 20; i++) {
                Sheet sheet = exportOlap(ExcelWriterFactory.getExcelPOIWriter(POIExcelType.XSSF), new String[] {"Top"});
                assertEquals("East", sheet.getRow(4).getCell(0).getStringCellValue());
                assertEquals(7, sheet.getLastRowNum());
            }
            return null;
        };
        Future<Void> first = threads.submit(export);
        Future<Void> second = threads.submit(export);
        // get() rethrows a worker's failed assertion wrapped in an ExecutionException, so a
        // failure on either thread fails the test.
        first.get();
        second.get();
        threads.shutdown();
    }

    @Test
    public void olapExportWritesRowsPastRow32767() throws Exception {
        // With one header, "Sales" is row 2, "East" row 4 and the last data row 7. 32764 extra
        // headers shift these to 32766, 32768 and 32771, which pushes the data past 32767, the
        // largest short value.
        String[] headers = new String[32765];
        Arrays.fill(headers, "Top");
        Sheet sheet = exportOlap(ExcelWriterFactory.getExcelStreamingWriter(), headers);

        assertEquals("Sales", sheet.getRow(32766).getCell(2).getStringCellValue());
        assertEquals("East", sheet.getRow(32768).getCell(0).getStringCellValue());
        assertEquals(4000, sheet.getRow(32771).getCell(2).getNumericCellValue(), 0);
    }
}
