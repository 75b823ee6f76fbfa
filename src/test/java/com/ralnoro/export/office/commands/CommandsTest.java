/*
 * Runs both export commands end to end on the sample models. Each test wires a mocked response
 * into the byte buffer, sets the attributes and calls one execute overload. It then reopens the
 * bytes as an XSSFWorkbook and checks cells, styles and layout. Header texts take one row each and
 * are followed by a blank row, and footers follow the data after another blank row.
 */
package com.ralnoro.export.office.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.verify;

import com.ralnoro.commands.BaseCommand;
import com.ralnoro.export.office.DataItemExportInfo;
import com.ralnoro.export.office.ExportUtil;
import com.ralnoro.export.office.Responses;
import com.ralnoro.export.office.example.ExportExample;
import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.iquery.BusinessQueryToTableModelAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class CommandsTest {

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty buffer.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    private HttpServletResponse prepare(BaseCommand command, Object model) throws Exception {
        HttpServletResponse response = Responses.into(bytes);
        command.setAttribute(AttributeNames.RESPONSE, response);
        command.setAttribute(AttributeNames.MODEL, model);
        command.setAttribute(AttributeNames.LOCALE, Locale.US);
        return response;
    }

    private Sheet exported() throws Exception {
        return new XSSFWorkbook(new ByteArrayInputStream(bytes.toByteArray())).getSheetAt(0);
    }

    private static String text(Sheet sheet, int row, int column) {
        return sheet.getRow(row).getCell(column).getStringCellValue();
    }

    /**
     * The 1e-9 tolerance allows for dates and times held as fractions of a day.
     */
    private static void assertNumber(Sheet sheet, int row, int column, double value, String format) {
        Cell cell = sheet.getRow(row).getCell(column);
        assertEquals(value, cell.getNumericCellValue(), 1e-9);
        assertEquals(format, cell.getCellStyle().getDataFormatString());
    }

    @Test
    public void relationalExportWritesHeadersLabelsTypedCellsAndFooters() throws Exception {
        ExportToXLSXCommand command = new ExportToXLSXCommand();
        HttpServletResponse response = prepare(command, ExportExample.relationalModel());
        // raw false keeps the SAS formats, and null columns export all five.
        command.execute(0, -1, false, null, new String[] {"Report", "2020"}, new String[] {"End"});

        verify(response).setContentType(
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet; charset=UTF-8");
        verify(response).setHeader("Content-disposition", "attachment; filename=export.xlsx");
        Sheet sheet = exported();
        assertEquals("Report", text(sheet, 0, 0));
        assertEquals("2020", text(sheet, 1, 0));
        // After two header rows and one empty row, the column header is row 3 and the data starts
        // at row 4.
        assertNull(sheet.getRow(2));
        assertEquals("Product", text(sheet, 3, 0));
        assertEquals("Quantity", text(sheet, 3, 4));
        // Header cells get a solid fill, and the Quantity width differs from the default.
        assertEquals(CellStyle.SOLID_FOREGROUND, sheet.getRow(3).getCell(4).getCellStyle().getFillPattern());
        assertFalse(sheet.getColumnWidth(4) == sheet.getDefaultColumnWidth() * 256);
        assertEquals("Chairs", text(sheet, 4, 0));
        assertNumber(sheet, 4, 1, 43861, "ddmmmyyyy");
        assertNumber(sheet, 4, 2, 1234.5, "$#,##0.00");
        assertNumber(sheet, 4, 3, 0.25, "0.0%");
        assertNumber(sheet, 4, 4, 5, "\\5\\ \\\"\\u\\n\\i\\t\\s\\\"");
        // The missing Revenue of Tables leaves no cell at all.
        assertNull(sheet.getRow(5).getCell(2));
        assertNumber(sheet, 6, 2, 99, "$#,##0.00");
        assertNull(sheet.getRow(7));
        assertEquals("End", text(sheet, 8, 0));
    }

    @Test
    public void relationalExportTakesARowWindowAndAColumnChoice() throws Exception {
        new ExportToXLSXCommand().execute(0, -1, true); // no response attribute: nothing is written
        ExportToXLSXCommand command = new ExportToXLSXCommand();
        prepare(command, ExportExample.relationalModel());
        // Start row 1 is Tables, and a count of 1 stops there. Columns 0 and 3 are Product and
        // Margin. Raw output writes Margin 0.1 under General rather than as a percentage, and
        // without headers the column header is row 0.
        command.execute(1, 1, true, new int[] {0, 3}, null, null);

        Sheet sheet = exported();
        assertEquals("Product", text(sheet, 0, 0));
        assertEquals("Margin", text(sheet, 0, 1));
        assertEquals("Tables", text(sheet, 1, 0));
        assertNumber(sheet, 1, 1, 0.1, "General");
        assertNull(sheet.getRow(2));
    }

    @Test
    public void wholeModelExportCalculatesTheTrueRowCountAndRestoresTheFlag() throws Exception {
        BusinessQuery query = ExportExample.relationalModel().getBusinessQuery();
        // The whole-model export must still reach the third row, Lamps at row 3, and leave the
        // adapter's flag false afterwards.
        BusinessQueryToTableModelAdapter twoOfThreeRowsLoaded = new BusinessQueryToTableModelAdapter(query, 2, false);
        ExportToXLSXCommand command = new ExportToXLSXCommand();
        HttpServletResponse response = prepare(command, twoOfThreeRowsLoaded);
        command.execute(response);

        assertEquals("Lamps", text(exported(), 3, 0));
        assertFalse(twoOfThreeRowsLoaded.isTrueRowCountCalculated());
    }

    @Test
    public void modelWithOfflineResultSetsIsRebuiltFromItsQuery() throws Exception {
        BusinessQuery query = ExportExample.relationalModel().getBusinessQuery();
        ExportToXLSXCommand command = new ExportToXLSXCommand();
        // One row loaded: without the rebuild, start row 2 would restart at row 0.
        prepare(command, new BusinessQueryToTableModelAdapter(query, 1, true));
        // Start row 2 with a count of 1 is Lamps, the model's last row.
        command.execute(2, 1, true);

        assertEquals("Lamps", text(exported(), 1, 0));
    }

    @Test
    public void exportsToAWriterPassTheWorkbookOnAsOneCharacterPerByte() throws Exception {
        StringWriter relational = new StringWriter();
        ExportToXLSXCommand command = new ExportToXLSXCommand();
        prepare(command, ExportExample.relationalModel());
        // Nothing reaches the response stream, so the buffer stays empty. ISO-8859-1 maps
        // characters 0 to 255 to bytes of the same value, so it restores the workbook bytes.
        command.execute(relational);
        StringWriter olap = new StringWriter();
        OLAPExportToXLSXCommand olapCommand = new OLAPExportToXLSXCommand();
        prepare(olapCommand, ExportExample.olapModel());
        olapCommand.execute(olap);

        assertEquals(0, bytes.size());
        bytes.write(relational.toString().getBytes(StandardCharsets.ISO_8859_1));
        assertEquals("Lamps", text(exported(), 3, 0));
        bytes.reset();
        bytes.write(olap.toString().getBytes(StandardCharsets.ISO_8859_1));
        // Without header texts the OLAP data starts at row 2, so row 5 is West Lamps, and its
        // Region label is repeated.
        assertEquals("West", text(exported(), 5, 0));
    }

    @Test
    public void olapExportWritesAxisHeadersRowLabelsAndFormattedMeasures() throws Exception {
        OLAPExportToXLSXCommand command = new OLAPExportToXLSXCommand();
        HttpServletResponse response = prepare(command, ExportExample.olapModel());
        command.execute(0, -1, false, false, new String[] {"Sales report"}, new String[] {"End"});

        verify(response).setHeader("Content-disposition", "attachment; filename=export.xlsx");
        Sheet sheet = exported();
        assertEquals("Sales report", text(sheet, 0, 0));
        // Row 2 holds the measure names after an empty cell over the second label column, and row
        // 3 holds the level names. Rows 4 to 7 hold the four tuples, and after a blank row the
        // footer is row 9.
        assertEquals("", text(sheet, 2, 1));
        assertEquals("Sales", text(sheet, 2, 2));
        assertEquals("Share", text(sheet, 2, 3));
        assertEquals("Region", text(sheet, 3, 0));
        assertEquals("Product", text(sheet, 3, 1));
        assertEquals("East", text(sheet, 4, 0));
        assertEquals("Chairs", text(sheet, 4, 1));
        // Tuple 0 holds sales of 1000 and a share of 0.1, and tuple 3 holds 4000.
        assertNumber(sheet, 4, 2, 1000, "$#,##0.00");
        assertNumber(sheet, 4, 3, 0.1, "0.0%");
        assertEquals("", text(sheet, 5, 0));
        assertEquals("Lamps", text(sheet, 5, 1));
        assertEquals("West", text(sheet, 6, 0));
        assertNumber(sheet, 7, 2, 4000, "$#,##0.00");
        assertEquals("End", text(sheet, 9, 0));
    }

    @Test
    public void olapExportKeepsRepeatedLabelsInARowWindow() throws Exception {
        OLAPExportToXLSXCommand command = new OLAPExportToXLSXCommand();
        prepare(command, ExportExample.olapModel());
        // Rows 1 and 2 are East Lamps and West Chairs. The window's first row shows East even
        // though the row before it, outside the window, was East too.
        command.execute(1, 2, false, true);

        Sheet sheet = exported();
        assertEquals("East", text(sheet, 2, 0));
        assertEquals("Lamps", text(sheet, 2, 1));
        assertNumber(sheet, 2, 2, 2000, "$#,##0.00");
        assertEquals("West", text(sheet, 3, 0));
        assertNull(sheet.getRow(4));
    }

    @Test
    public void relationalOlapModelsTakeMeasureFormatsFromTheirDataItems() {
        BusinessQueryToOLAPDataSetAdapter olap = ExportExample.olapModel();
        // A relational query over the OLAP items, kept with their result set metadata, still gives
        // measure info keyed by name, with Excel formats taken from the data items.
        BusinessQuery relationalQuery = new BusinessQuery(new BusinessModel(StructureOfData.RELATIONAL, Locale.US),
                olap.getBusinessQuery().getDataItems());
        Map<String, DataItemExportInfo> measures = ExportUtil.getMeasuresInfo(
                new BusinessQueryToOLAPDataSetAdapter(relationalQuery, olap.getResultSetMetadata()), Locale.US);

        assertEquals("$#,##0.00", measures.get("Sales").excelFormat);
        assertEquals("0.0%", measures.get("Share").excelFormat);
        assertEquals(3, measures.get("Share").dataType);
    }
}
