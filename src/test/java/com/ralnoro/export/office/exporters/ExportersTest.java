package com.ralnoro.export.office.exporters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralnoro.export.office.example.ExportExample;
import com.ralnoro.export.office.writers.ExcelWriterFactory;
import com.ralnoro.export.office.writers.POIExcelType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class ExportersTest {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    private Sheet exportRelationalToXls(int startRow, int rowCount, String[] headers) throws Exception {
        RelationalExcelExporter.writeToStream(new RelationalExcelExporter.RelationalWriteParameters(
                ExportExample.relationalModel(), bytes, ExcelWriterFactory.getExcelPOIWriter(POIExcelType.HSSF),
                startRow, rowCount, null, false, Locale.US, headers, new String[] {"End"}, true));
        return new HSSFWorkbook(new ByteArrayInputStream(bytes.toByteArray())).getSheetAt(0);
    }

    @Test
    public void tableModelToXlsGetsTheHeadersLastIntoTheRowsKeptForThem() throws Exception {
        Sheet sheet = exportRelationalToXls(0, -1, new String[] {"H1", "H2"});

        assertEquals("H1", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals("H2", sheet.getRow(1).getCell(0).getStringCellValue());
        assertNull(sheet.getRow(2));
        assertEquals("Shipped", sheet.getRow(3).getCell(1).getStringCellValue());
        assertEquals(43861, sheet.getRow(4).getCell(1).getNumericCellValue(), 0);
        assertEquals("ddmmmyyyy", sheet.getRow(4).getCell(1).getCellStyle().getDataFormatString());
        assertEquals("End", sheet.getRow(8).getCell(0).getStringCellValue());
    }

    @Test
    public void aStartPastTheRowsRestartsAtRowZeroAndKeepsTheRowCount() throws Exception {
        Sheet sheet = exportRelationalToXls(10, 1, null);

        assertEquals("Chairs", sheet.getRow(1).getCell(0).getStringCellValue());
        assertNull(sheet.getRow(2));
        assertEquals("End", sheet.getRow(3).getCell(0).getStringCellValue());
    }

    @Test
    public void olapResultSetToXlsx() throws Exception {
        OLAPExcelExporter.writeToStream(new OLAPExcelExporter.OLAPWriteParameters(ExportExample.olapModel(), bytes,
                ExcelWriterFactory.getExcelPOIWriter(POIExcelType.XSSF), 0, -1, false, false, Locale.US,
                new String[] {"Top"}, null, true));
        Sheet sheet = new XSSFWorkbook(new ByteArrayInputStream(bytes.toByteArray())).getSheetAt(0);

        assertEquals("Top", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals("Sales", sheet.getRow(2).getCell(2).getStringCellValue());
        assertEquals("East", sheet.getRow(4).getCell(0).getStringCellValue());
        assertEquals(1000, sheet.getRow(4).getCell(2).getNumericCellValue(), 0);
        assertEquals("0.0%", sheet.getRow(4).getCell(3).getCellStyle().getDataFormatString());
    }
}
