/*
 * Checks the static conversions behind the exports. ExportUtil turns one raw value, with its SAS
 * format and displayed text, into ExcelDirectives holding a value, a format, a formula, or a
 * missing or text flag. FormatMappings maps formats to data types and Excel number formats. The
 * tests also cover column info from the sample model and the file, writer and zip helpers used
 * around the workbook. Excel dates are SAS days plus 21916, so 2020-01-31, which is 21945 SAS
 * days, becomes 43861.
 */
package com.ralnoro.export.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.when;

import com.ralnoro.export.office.example.ExportExample;
import com.ralnoro.export.office.writers.ExcelWriter;
import com.ralnoro.export.office.writers.ExcelWriterFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class ExportUtilTest {

    /**
     * The arguments are the raw value, the SAS format, the data type (0 date, 1 time, 2 datetime,
     * 3 number), the displayed text, whether a custom-formatted value becomes text, and the
     * proposed Excel format.
     */
    private static ExcelDirectives directive(Object raw, String format, int dataType, String displayed,
            boolean customAsText, String proposedFormat) {
        return ExportUtil.getExcelXMLNumericFormattingDirective(raw, format, dataType, Locale.US, displayed,
                customAsText, proposedFormat);
    }

    @Test
    public void datesTimesAndNumbersBecomeExcelValuesWithTheProposedFormat() {
        // A numeric string counts as a SAS value, so day 0 becomes 21916, while the Date below is
        // read by its calendar fields.
        ExcelDirectives d = directive("0", "DATE9.", 0, "01JAN1960", false, "ddmmmyyyy");
        assertEquals(21916, d.value, 0);
        assertEquals("ddmmmyyyy", d.format);
        assertNull(d.formula);
        assertEquals(43861, directive(java.sql.Date.valueOf("2020-01-31"), "DATE9.", 0, "31JAN2020", false, null).value, 0);
        // Noon adds half a day to 43861, and 13:45:00 is 49500 seconds, that is 49500/86400 of a
        // day.
        assertEquals(43861.5, directive("2020-01-31 12:00:00", "DATETIME18.", 2, "x", false, null).value, 1e-9);
        assertEquals(49500 / 86400.0, directive("13:45:00", "TIME8.", 1, "13:45:00", false, null).value, 1e-9);
        d = directive(" 1234.5 ", "DOLLAR12.2", 3, "$1,234.50", false, "$#,##0.00");
        assertEquals(1234.5, d.value, 0);
        assertEquals("$#,##0.00", d.format);
        assertFalse(d.missing || d.treatAsText);
    }

    @Test
    public void missingNonNumericAndFormulaValues() {
        // A lone dot, even with spaces around it, marks a missing value. A number that won't
        // parse, or a date string not in ISO form, is written as text.
        assertTrue(directive(" . ", "DOLLAR12.2", 3, ".", false, "$#,##0.00").missing);
        assertTrue(directive("abc", null, 3, "abc", false, "General").treatAsText);
        assertTrue(directive("not a date", "DATE9.", 0, "not a date", false, "ddmmmyyyy").treatAsText);
        // QTR has no Excel number format, so the directive carries a formula over the serial,
        // which is written without a point because it is whole. The string 21945 is the same day:
        // 21945 + 21916 = 43861.
        ExcelDirectives d = directive(java.sql.Date.valueOf("2020-01-31"), "QTR.", 0, "1", false, "General");
        assertEquals("ROUNDUP(MONTH(43861)/3,0)", d.formula);
        assertEquals("YEAR(43861)&\"Q\"&ROUNDUP(MONTH(43861)/3,0)",
                directive("21945", "YYQ.", 0, "2020Q1", false, null).formula);
    }

    /**
     * Each thread runs 100000 calls and checks every result, so results mixed between concurrent
     * calls fail a check, and get rethrows that failure. getCellReference takes the row, then the
     * column, both 0-based: row 11 is 12, and column 27 is AB, since A to Z cover 0 to 25 and AA
     * is 26.
     */
    @Test
    public void callsOnTwoThreadsKeepTheirOwnDirectivesAndCellReferences() throws Exception {
        ExecutorService threads = Executors.newFixedThreadPool(2);
        Future<Void> dates = threads.submit((Callable<Void>) () -> {
            for (int i = 0; i < 100000; i++) {
                assertEquals(21916, directive("0", "DATE9.", 0, "01JAN1960", false, "ddmmmyyyy").value, 0);
                assertEquals("A1", ExportUtil.getCellReference(0, 0));
            }
            return null;
        });
        Future<Void> missing = threads.submit((Callable<Void>) () -> {
            for (int i = 0; i < 100000; i++) {
                assertTrue(directive(".", null, 3, ".", false, "General").missing);
                assertEquals("AB12", ExportUtil.getCellReference(11, 27));
            }
            return null;
        });
        dates.get();
        missing.get();
        threads.shutdown();
    }

    @Test
    public void userFormattedValuesBecomeLiteralFormatsOrText() throws Exception {
        // The number keeps its value 5, and the displayed text becomes the format with a backslash
        // before each character, which Excel shows literally. With customAsText true, the value is
        // written as text instead.
        ExcelDirectives d = directive("5", "UNITS.", 3, "5 \"units\"", false, "General");
        assertEquals(5, d.value, 0);
        assertEquals("\\5\\ \\\"\\u\\n\\i\\t\\s\\\"", d.format);
        assertEquals("\\6\\ \\o\\'\\c\\l\\o\\c\\k", directive("6", "UNITS.", 3, "6 o'clock", false, null).format);
        assertTrue(directive("5", "UNITS.", 3, "5 units", true, "General").treatAsText);

        // The literal format reaches the workbook as it is.
        ExcelWriter writer = ExcelWriterFactory.getExcelStreamingWriter();
        writer.write(5, 0, 0, "\\5\\ \\\"\\u\\n\\i\\t\\s\\\"");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writer.save(bytes);
        XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals("\\5\\ \\\"\\u\\n\\i\\t\\s\\\"",
                workbook.getSheetAt(0).getRow(0).getCell(0).getCellStyle().getDataFormatString());
    }

    @Test
    public void columnsInfoGivesEachColumnItsTypeAndExcelFormat() {
        // The text column gets type -1, no Excel format and text export when custom formatted.
        // Quantity, a Double with UNITS., falls back to type 3 and General and is not exported as
        // text.
        Map<Integer, DataItemExportInfo> info = ExportUtil.getColumnsInfo(ExportExample.relationalModel(),
                new int[] {0, 1, 2, 3, 4}, Locale.US);
        assertEquals(-1, info.get(0).dataType);
        assertNull(info.get(0).excelFormat);
        assertTrue(info.get(0).exportAsTextIfCustomFormatted);
        assertEquals(0, info.get(1).dataType);
        assertEquals("ddmmmyyyy", info.get(1).excelFormat);
        assertEquals("DOLLAR12.2", info.get(2).format);
        assertEquals("$#,##0.00", info.get(2).excelFormat);
        assertEquals("0.0%", info.get(3).excelFormat);
        assertEquals(3, info.get(4).dataType);
        assertEquals("General", info.get(4).excelFormat);
        assertFalse(info.get(4).exportAsTextIfCustomFormatted);
    }

    @Test
    public void formatTableBuildsExcelFormatsFromWidthAndDecimals() {
        // Each case is the format, the data type and the expected result, and the format doubles
        // as the assertion message. For Z8.2, 8 - 2 - 1 = 5 zeros come before .00. DATE7. is
        // narrower than 9, so it gets a two-digit year, and a bare 8.2 is read as F.
        String[][] cases = {
            {"BEST12.", "3", "General"}, {"8.2", "3", "0.00"}, {"F8.", "3", "0"}, {"comma10.", "3", "#,##0"},
            {"DOLLAR12.2", "3", "$#,##0.00"}, {"PERCENT8.1", "3", "0.0%"}, {"E10.", "3", "0E+00"},
            {"Z5.", "3", "00000"}, {"Z8.2", "3", "00000.00"}, {"DATE7.", "0", "ddmmmyy"},
            {"DATE9", "0", "ddmmmyyyy"}, {"MMDDYY10.", "0", "mm/dd/yyyy"}, {"DDMMYY10.", "0", "dd/mm/yyyy"},
            {"YYMMDD10.", "0", "yyyy-mm-dd"}, {"MONYY7.", "0", "mmmyyyy"}, {"YEAR4.", "0", "yyyy"},
            {"WORDDATE18.", "0", "mmmm d, yyyy"}, {"WEEKDATE29.", "0", "dddd, mmmm d, yyyy"},
            {"TIME8.", "1", "h:mm:ss"}, {"HHMM5.", "1", "h:mm"}, {"DATETIME18.", "2", "ddmmmyyyy:hh:mm:ss"},
            // No or an unknown format takes the default of the type.
            {null, "3", "General"}, {"UNITS.", "0", "ddmmmyyyy"}, {null, "1", "h:mm:ss"},
            {"DOLLAR12.2", "2", "ddmmmyyyy:hh:mm:ss"}};
        for (String[] c : cases) {
            assertEquals(c[0], c[2], FormatMappings.getExcelFormat(c[0], Integer.parseInt(c[1]), Locale.US));
        }
        assertNull(FormatMappings.getExcelFormat("DOLLAR12.2", -1, Locale.US));
        assertEquals("WEEKDAY(43861)", FormatMappings.getExcelFormula("WEEKDAY.", 43861));
        assertNull(FormatMappings.getExcelFormula("DATE9.", 43861));
        assertNull(FormatMappings.getExcelFormula(null, 43861));
    }

    @Test
    public void dataTypeAndSupportFollowTheFormatThenTheClass() {
        // A known format sets the type even for a Double. An unknown one, such as UNITS., falls
        // through to the class, and a $ format gives text before the class is checked.
        assertEquals(0, FormatMappings.getDataType(Locale.US, Double.class, "DATE9."));
        assertEquals(2, FormatMappings.getDataType(Locale.US, java.sql.Timestamp.class, null));
        assertEquals(1, FormatMappings.getDataType(Locale.US, java.sql.Time.class, "UNITS."));
        assertEquals(0, FormatMappings.getDataType(Locale.US, java.sql.Date.class, null));
        assertEquals(3, FormatMappings.getDataType(Locale.US, Integer.class, null));
        assertEquals(-1, FormatMappings.getDataType(Locale.US, String.class, null));
        assertEquals(-1, FormatMappings.getDataType(Locale.US, Double.class, "$CHAR10."));
        assertTrue(FormatMappings.isFormatSupported(null, 3));
        assertTrue(FormatMappings.isFormatSupported("dollar12.2", 3));
        assertFalse(FormatMappings.isFormatSupported("DOLLAR12.2", 0));
        assertFalse(FormatMappings.isFormatSupported("UNITS.", 3));
        // All three give NaN: a date string has no time for type 1, an Integer is neither a Date
        // nor a String, and type 3 is no date type. 1960-03-01 is 31 + 29 = 60 days in, because
        // 1960 is a leap year.
        assertTrue(Double.isNaN(FormatMappings.getSASDateTimeValue("2020-01-31", 1)));
        assertTrue(Double.isNaN(FormatMappings.getSASDateTimeValue(5, 0)));
        assertTrue(Double.isNaN(FormatMappings.getSASDateTimeValue("2020-01-31", 3)));
        assertEquals(60 * 86400, FormatMappings.getSASDateTimeValue("1960-03-01", 2), 0);
    }

    @Test
    public void fileCopyReplacesTheTargetAndTheWriterUsesTheResponseCharset() throws Exception {
        File source = File.createTempFile("source", ".txt");
        File target = File.createTempFile("target", ".txt");
        Files.write(source.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        Files.write(target.toPath(), "longer content".getBytes(StandardCharsets.UTF_8));
        // The target starts longer than the source, so reading back exactly abc shows its old
        // content was replaced.
        ExportUtil.fileCopy(source.getPath(), target.getPath());
        assertEquals("abc", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        HttpServletResponse response = Responses.into(bytes);
        // Decoding as UTF-16BE gives back été only if the writer took the charset from the
        // response.
        when(response.getCharacterEncoding()).thenReturn("UTF-16BE");
        Writer writer = ExportUtil.createOutputStreamWriter(response);
        writer.write("été");
        writer.flush();
        assertEquals("été", new String(bytes.toByteArray(), StandardCharsets.UTF_16BE));
        source.delete();
        target.delete();
    }

    @Test
    public void substituteInjectsTheStreamedSheetDataAndClosesTheArchive() throws Exception {
        File template = File.createTempFile("template", ".xlsx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(template))) {
            zip.putNextEntry(new ZipEntry("xl/sheet1.xml"));
            zip.write("<w><sheetData/></w>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("styles.xml"));
        }
        File sheetData = File.createTempFile("sheet", ".xml");
        Files.write(sheetData.toPath(), "<sheetData><row/></sheetData>".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The result lists styles.xml first and the sheet entry last, with the sheet data in place
        // of the empty element.
        ExportUtil.substitute(template, sheetData, "xl/sheet1.xml", bytes);

        ZipInputStream result = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals("styles.xml", result.getNextEntry().getName());
        assertEquals("xl/sheet1.xml", result.getNextEntry().getName());
        assertEquals("<w><sheetData><row/></sheetData></w>", new String(result.readAllBytes(), StandardCharsets.UTF_8));
        // None of this process's open descriptors may still point to the template, which shows
        // that substitute closed it. A descriptor that closes between listing and reading throws
        // NoSuchFileException and is skipped.
        for (File descriptor : new File("/proc/self/fd").listFiles()) {
            try {
                assertFalse(Files.readSymbolicLink(descriptor.toPath()).equals(template.toPath()));
            } catch (NoSuchFileException closedMeanwhile) {
            }
        }
        template.delete();
        sheetData.delete();
    }
}
