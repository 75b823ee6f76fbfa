package com.ralnoro.export.office.exporters;

import com.ralnoro.export.office.DataItemExportInfo;
import com.ralnoro.export.office.ExcelDirectives;
import com.ralnoro.export.office.ExportUtil;
import com.ralnoro.export.office.styles.CellStyleIndexProviderFactory;
import com.ralnoro.export.office.styles.CellType;
import com.ralnoro.export.office.writers.ExcelWriter;
import com.ralnoro.export.office.writers.SizeColumnToFitHeaderExcelWriter;
import com.ralnoro.export.office.writers.WorkbookProvider;
import com.ralnoro.export.office.writers.impl.POIExcelWriter;
import com.ralnoro.export.office.writers.impl.StreamingExcelWriter;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.OLAPUtil;
import com.ralnoro.storage.olap.ResultSetInterface;
import com.ralnoro.storage.olap.ResultSetMetadataInterface;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;
import com.ralnoro.storage.olap.export.Util;
import com.ralnoro.util.UncheckedException;

import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class OLAPExcelExporter extends ExcelExporter {

    /**
     * Constructor of {@link OLAPExcelExporter} class.
     */
    private OLAPExcelExporter() {
        // Only the static methods are meant to be used; throwing here also stops instances made
        // through reflection.
        throw new AssertionError();
    }

    /**
     * Parameter holder class for OLAP exporter.
     */
    public static class OLAPWriteParameters extends WriteParameters {
        /** Indicates whether column headers should be repeated for each entry. */
        private boolean repeatLabels;

        /**
         * Constructs an instance of {@link OLAPWriteParameters}.
         * <blockquote><pre>{@code
         * Model dataObject = ...;
         * OutputStream os = ...
         * ExcelWriter excelWriter = ...
         * int startRow = 0;
         * int rowCount = -1;
         * boolean isRawData = false;
         * boolean repeatLabels = false;
         * Locale locale = Locale.getDefault();
         * String [] headers = null;
         * String [] footers = null;
         * OLAPWriteParameters params = new OLAPWriteParameters(dataObject,
         *     os, excelWriter, startRow, rowCount, isRawData, repeatLabels, locale, headers,
         *     footers, false);
         * }</pre></blockquote>
         * @param  dataObject the {@link Object} to be exported
         * @param  outputStream the {@link OutputStream} in which the data is written.
         * @param  writer the {@link ExcelWriter} writer
         * @param startRow the zero based start index of the data to be exported.
         * @param rowCount Total number of data rows to export.
         * @param  isRawData indicate whether the raw data is to be exported. true means data is not
         *                   formatted whereas false means data is formatted.
         * @param repeatLabels indicates whether column headers should be repeated for each entry.
         * @param  locale the {@link Locale} that defines the locale-sensitive prefixes and suffixes
         *                for numbers
         * @param headers a {@link String} array containing the labels in the header row in the
         *        written data
         * @param footers a {@link String} array containing the labels in the footer in the
         *        written data
         * @param isAutosizeColumnToFitHeader indicates whether columns are sized to fit their headers
         */
        public OLAPWriteParameters(Object dataObject, OutputStream outputStream,
                ExcelWriter writer, int startRow, int rowCount, boolean isRawData,
                boolean repeatLabels, Locale locale, String[] headers, String[] footers,
                boolean isAutosizeColumnToFitHeader) {
            // The superclass sets the shared fields first; only the repeat-labels flag belongs to
            // this subclass.
            super(dataObject, outputStream, writer, startRow, rowCount, isRawData, locale,
                    headers, footers, isAutosizeColumnToFitHeader);
            setRepeatLabels(repeatLabels);
        }

        public void setRepeatLabels(boolean repeatLabels) {
            this.repeatLabels = repeatLabels;
        }

        public boolean isRepeatLabels() {
            return this.repeatLabels;
        }

    }

    static final Logger logger = Logger.getLogger(OLAPExcelExporter.class.getName());

    /**
     * Worksheet row index, one per thread so that exports running together keep their own rows
     */
    protected static final ThreadLocal<Integer> worksheetRowIndex = ThreadLocal.withInitial(() -> 0);

    /**
     * Writes the {@link Object} data to the {@link OutputStream} in Excel format.
     * For exporting OLAP data
     * 
     * @param writeParameters
     *                the parameters required to write the excel file
     */
    public static void writeToStream(final OLAPWriteParameters writeParameters) {

        // The cursor keeps its value between exports on the same thread, so each export must start
        // again at row 0.
        worksheetRowIndex.set(0);

        String[] headers = writeParameters.getHeaders();
        ExcelWriter writer = writeParameters.getWriter();

        // If it is a workbook provider, store a reference to the generated
        // workbook for later use.
        Workbook workbook = null;
        Sheet sheet = null;
        // The sheet is taken only from a writer that exposes a non-null workbook, and only the
        // first sheet is used. When the sheet stays null, column auto-sizing through the sheet is
        // skipped, but header-fit writes still happen.
        if (writer instanceof WorkbookProvider) {
            workbook = ((WorkbookProvider) writer).getWorkbook();
            if (workbook != null)
                sheet = workbook.getSheetAt(0);
        }

        // A streaming writer gets the sheet headers before any table row, starting at row 0.
        if (writer instanceof StreamingExcelWriter) {
            // write the specified list of header rows
            writeSheetHeaders(worksheetRowIndex.get(), headers, writer);
        }

        // Reserves one row per sheet header plus one blank row before the table. For example, 2
        // headers put the first table row at row 3. With no headers the table starts at row 0.
        worksheetRowIndex.set(headers != null ? headers.length + 1 : worksheetRowIndex.get());
        ResultSetInterface model = (ResultSetInterface) writeParameters.getModel();
        ResultSetMetadataInterface metadata;
        AxisInterface[] axis;
        try {
            metadata = model.getResultSetMetadata();
            axis = metadata.getAxes(0, -1);
        } catch (OLAPException oe) {
            throw new UncheckedException(oe, null);
        }
        Locale locale = writeParameters.getLocale();

        /* Get row axis and column axis */
        OLAPExcelExporterHelper.Axes axes = OLAPExcelExporterHelper.getAxes(axis);

        // Stays -1 for writers that expose no workbook; the writers receive it unchanged.
        int headerStyleIndex = -1;
        if (writer instanceof WorkbookProvider) {
            headerStyleIndex = CellStyleIndexProviderFactory.getCellStyleIndexProvider()
                    .getCellStyleIndexFor(CellType.ROW_COLUMN_HEADER, workbook);
        }
        boolean repeatLabels = writeParameters.isRepeatLabels();
        boolean autoSizeColumnHeaders = writeParameters.isAutosizeColumnToFitHeader();

        // Column headers must come before the data rows, because both advance the same row cursor.
        writeColumnHeaders(writer, repeatLabels, headerStyleIndex, sheet, autoSizeColumnHeaders, axes.getColumnAxis(), axes.getRowAxis());

        writeRows(metadata, model, writer, writeParameters.getStartRow(), writeParameters.getRowCount(), writeParameters.isRawData(), repeatLabels, locale, headerStyleIndex, sheet, 
                autoSizeColumnHeaders, axes.getColumnAxis(), axes.getRowAxis(), ExportUtil.getDataLocale(model));

        // If it is a workbook provider, we are done with generating the Excel
        // file.
        if (writer instanceof WorkbookProvider) {
            /** wont need style again */
            CellStyleIndexProviderFactory.getCellStyleIndexProvider().noMoreCellStyleIndexNeeded(workbook);
        }

        // Footers start on the row right after the last data row.
        String[] footers = writeParameters.getFooters();

        // write the specified list of footer rows
        writeSheetFooters(worksheetRowIndex.get(), footers, writer);

        // A POI writer gets the sheet headers last, at row 0, in the rows reserved earlier.
        if (writer instanceof POIExcelWriter) {
            writeSheetHeaders(0, headers, writer);
        }

        // save the excel file in the output stream
        writer.save(writeParameters.getOutputStream());
    }

    /**
     * Writes nothing when there is no column axis. With only a column axis, one row-label column
     * is reserved. With both axes, it writes the column-axis header rows and then one more row
     * holding the row-axis level headers.
     */
    protected static void writeColumnHeaders(ExcelWriter writer, boolean repeatLabels, int headerStyleIndex, Sheet sheet, boolean autoSizeColumnHeaders, AxisInterface columnAxis, AxisInterface rowAxis) {
        int rowDepth = 0;

        /* Check for degerate case (non-crossjoin) */
        if (columnAxis != null && rowAxis == null) {
            int nColumnsInAcross;
            try {
                nColumnsInAcross = columnAxis.getTupleCount();
            } catch (OLAPException oe) {
                throw new UncheckedException(oe, null);
            }
            // Matches the single blank label column that the one-axis writeRow puts before the
            // data.
            rowDepth = 1;

            String[] headers = null;
            writeColumnAxisHeaders(rowDepth, nColumnsInAcross, headers, writer, repeatLabels, headerStyleIndex, sheet, autoSizeColumnHeaders, columnAxis);
        } else if (columnAxis != null) {
            int nColumnsInAcross;
            try {
                // Obtain the row depth
                if (rowAxis.getAxisHeaders() != null) {
                    rowDepth = rowAxis.getAxisHeaders().length;
                }
                nColumnsInAcross = columnAxis.getTupleCount();
            } catch (OLAPException oe) {
                throw new UncheckedException(oe, null);
            }

            // Total header width. For example, 2 row levels and 5 column tuples give 7 columns.
            int nColumns = rowDepth + nColumnsInAcross;

            String[] headers = null;
            writeColumnAxisHeaders(rowDepth, nColumnsInAcross, headers, writer, repeatLabels, headerStyleIndex, sheet, autoSizeColumnHeaders, columnAxis);

            /* Write row axis header */
            int j;
            try {
                headers = rowAxis.getAxisHeaders();
            } catch (OLAPException oe) {
                throw new UncheckedException(oe, null);
            }

            if (headers != null) {
                // A failed measure lookup is only logged; the row headers are still written, using
                // the fallback index.
                int measureElementIndex = Util.INVALID_MEASURE_ELEMENT_INDEX;
                try {
                    measureElementIndex = Util.getMeasureElementIndex(rowAxis.getTuple(0).getElements(0, -1));
                } catch (OLAPException e) {
                    logger.log(Level.ERROR, e.getLocalizedMessage());
                }
                for (j = 0; j < rowDepth && j < headers.length; j++) {
                    // write a blank string for the rows if measure names are displayed on rows and
                    // they are not nested
                    String label = (j == measureElementIndex) ? "" : headers[j];
                    writer.write(label, worksheetRowIndex.get(), j, headerStyleIndex);
                }
            }

            // Gives the cells above the data columns the header style, even though they hold no
            // text.
            for (int w = rowDepth; w < nColumns; w++) {
                writer.write("", worksheetRowIndex.get(), w, headerStyleIndex);
            }
            worksheetRowIndex.set(worksheetRowIndex.get() + 1);
        }

    }

    protected static void writeRows(ResultSetMetadataInterface metadata, ResultSetInterface model, ExcelWriter writer, int startRow, int nRows, boolean isRawData, boolean repeatLabels, Locale locale,
            int headerStyleIndex, Sheet sheet, boolean autoSizeColumnHeaders, AxisInterface columnAxis, AxisInterface rowAxis, Locale dataLocale) {

        int rowDepth = 0;

        // The column axis must be non-null here.
        try {
            /* Obtain the number of columns */
            int nColumnsInAcross = columnAxis.getTupleCount();

            /* Check for degenerate cases in which one of the axes is missing. */
            if (rowAxis == null) {
                /* Degenerate case in which there is no row axis */
                writeRow(metadata, model, writer, 0, nColumnsInAcross, isRawData, locale, headerStyleIndex, columnAxis, rowAxis, dataLocale);
            } else {
                /*
                 * Case with a row axis: write one row per row tuple within the
                 * requested boundaries
                 */
                if (rowAxis.getAxisHeaders() != null) {
                    rowDepth = rowAxis.getAxisHeaders().length;
                }

                TupleInterface[] tuples = rowAxis.getTuples(0, -1);
                // The loop below treats boundaries[1] as the last index to include, not as an end
                // index to stop before.
                int[] boundaries = ExportUtil.getBoundaries(startRow, nRows, tuples.length);

                // Built from all row tuples, not only the exported range.
                OLAPExcelExporterHelper.RowLabelsData rowLabelsData = OLAPExcelExporterHelper.createLevelUniqueNamesList(rowDepth, tuples);
                for (int rowIndex = boundaries[0]; rowIndex <= boundaries[1]; rowIndex++) {
                    TupleElementInterface[] elements = tuples[rowIndex].getElements(0, -1);
                    // rowIndex is the tuple position on the row axis and selects the cell
                    // coordinates. The sheet row always comes from the shared cursor.
                    writeRow(metadata, model, writer, rowIndex, rowDepth, nColumnsInAcross, elements, isRawData, repeatLabels, locale, headerStyleIndex, sheet, autoSizeColumnHeaders, columnAxis, rowAxis,
                            dataLocale, rowLabelsData);
                }
            }
        } catch (OLAPException oe) {
            throw new UncheckedException(oe, null);
        }
    }

    /**
     * Writes a row for degenerate case of only column axis
     * 
     * @param metadata
     * @param model
     * @param writer
     * @param rowIndex
     * @param nColumnsInAcross
     * @param isRawData
     * @param locale
     */
    protected static void writeRow(ResultSetMetadataInterface metadata, ResultSetInterface model, ExcelWriter writer, int rowIndex, int nColumnsInAcross, boolean isRawData, Locale locale, int headerStyleIndex,
            AxisInterface columnAxis, AxisInterface rowAxis, Locale dataLocale) {

        int worksheetColumnIndex = 0;
        // Column 0 is the single label column reserved by writeColumnHeaders; data starts at
        // column 1.
        writer.write("", worksheetRowIndex.get(), 0, headerStyleIndex);
        worksheetColumnIndex++;

        /* Write cell values */
        writeRowDataCells(metadata, model, writer, rowIndex, nColumnsInAcross, isRawData, locale, worksheetColumnIndex, columnAxis, rowAxis, dataLocale);

        worksheetRowIndex.set(worksheetRowIndex.get() + 1);

    }

    /**
     * Write a row of data (for {@link OLAPExcelExporter} ).
     * 
     * @param metadata
     * @param model
     * @param writer
     * @param rowIndex
     * @param rowDepth
     * @param nColumnsInAcross
     * @param elements
     * @param isRawData
     *                indicates whether data needs to be exported as raw (
     *                <code>true</code>) or formatted (<code>false</code>)
     * @param repeatLabels
     * @param locale
     * @param headerStyleIndex
     * @param sheet
     * @param autoSizeColumnHeaders
     * @param rowLabelsData
     */
    protected static void writeRow(ResultSetMetadataInterface metadata, ResultSetInterface model, ExcelWriter writer, int rowIndex, int rowDepth, int nColumnsInAcross, TupleElementInterface[] elements,
            boolean isRawData, boolean repeatLabels, Locale locale, int headerStyleIndex, Sheet sheet, boolean autoSizeColumnHeaders, AxisInterface columnAxis, AxisInterface rowAxis, Locale dataLocale,
            OLAPExcelExporterHelper.RowLabelsData rowLabelsData) {

        int worksheetColumnIndex = 0;

        // The first rowDepth columns hold the row labels, so the data cells start at column
        // rowDepth.
        for (int i = 0; i < rowDepth; i++) {
            if (autoSizeColumnHeaders && writer instanceof SizeColumnToFitHeaderExcelWriter) {
                ((SizeColumnToFitHeaderExcelWriter) writer).writeToFitHeaderWidth(OLAPExcelExporterHelper.getRowLabelForColumn(elements, i, repeatLabels, rowLabelsData), worksheetRowIndex.get(),
                        worksheetColumnIndex, headerStyleIndex);
            } else {
                writer.write(OLAPExcelExporterHelper.getRowLabelForColumn(elements, i, repeatLabels, rowLabelsData), worksheetRowIndex.get(), worksheetColumnIndex, headerStyleIndex);
            }

            // Auto-sizing runs for each label column on every row.
            if (sheet != null && autoSizeColumnHeaders) {
                sheet.autoSizeColumn(worksheetColumnIndex);
            }

            worksheetColumnIndex++;
        }

        writeRowDataCells(metadata, model, writer, rowIndex, nColumnsInAcross, isRawData, locale, worksheetColumnIndex, columnAxis, rowAxis, dataLocale);

        worksheetRowIndex.set(worksheetRowIndex.get() + 1);
    }

    /**
     * Helper for {@link OLAPExcelExporter#writeRow}: Writes Data cells for a row
     * 
     * @param metadata
     * @param model
     * @param writer
     * @param rowIndex
     * @param nColumnsInAcross
     * @param isRawData
     * @param locale
     * @param worksheetColumnIndex
     */
    public static void writeRowDataCells(ResultSetMetadataInterface metadata, ResultSetInterface model, ExcelWriter writer, int rowIndex, int nColumnsInAcross, boolean isRawData, Locale locale,
            int worksheetColumnIndex, AxisInterface columnAxis, AxisInterface rowAxis, Locale dataLocale) {
        /* Instantiate an array for storing ordinal values */
        int[] tupleCoordinates = new int[] { 0, 0, 0 };

        // Fetched once per row and shared by all cells of the row.
        Map<String, DataItemExportInfo> measuresInfo = ExportUtil.getMeasuresInfo(model, locale);

        /* Fill the row with data */
        for (int colIndex = 0; colIndex < nColumnsInAcross; colIndex++) {
            tupleCoordinates[0] = colIndex;
            tupleCoordinates[1] = rowIndex;

            String measureName = OLAPExcelExporterHelper.getMeasureName(colIndex, rowIndex, columnAxis, rowAxis);
            DataItemExportInfo measureInfo = null;
            if (measuresInfo != null && measureName != null) {
                measureInfo = measuresInfo.get(measureName);
            }

            try {
                // One ordinal per cell, used to read both the raw value and the formatted value of
                // that same cell.
                long cellOrdinal = OLAPUtil.calculateCellOrdinal(metadata, tupleCoordinates);
                /*
                 * Retrieve the cell value and formatted value using the
                 * calculated cell ordinal
                 */
                Object rawValue = model.getCells(cellOrdinal, cellOrdinal)[0];
                Object formattedValue = model.getFormattedCells(cellOrdinal, cellOrdinal)[0];
                // A null raw value leaves the cell unwritten, but the column index still advances.
                if (rawValue != null) {
                    int dataType = measureInfo != null ? measureInfo.dataType : -1;

                    // a missing value of unknown data type is handled as a string
                    if (dataType == -1 && ExportUtil.isMissingValue(rawValue.toString().trim())) {
                        dataType = 3;
                    }
                    // Unknown data type: the cell is written as text, either the transformed raw
                    // value or the formatted string, which may be null.
                    if (dataType == -1) {

                        writer.write(isRawData ? ExportUtil.getObjectToStringTransform(locale).transform(model.getCells(cellOrdinal, cellOrdinal)[0]).toString()
                                : (formattedValue != null ? formattedValue.toString() : null), worksheetRowIndex.get(), worksheetColumnIndex);
                    } else {
                        // Without measure info, no source format is passed and the Excel format
                        // falls back to "General".
                        ExcelDirectives excelDirectives = ExportUtil.getExcelXMLNumericFormattingDirective(rawValue, measureInfo != null ? measureInfo.format : null, dataType, dataLocale,
                                formattedValue != null ? formattedValue.toString() : null, false, measureInfo != null ? measureInfo.excelFormat : "General");

                        // A missing value leaves the cell unwritten.
                        if (!excelDirectives.missing) {
                            if (excelDirectives.treatAsText) {
                                writer.write(isRawData ? ExportUtil.getObjectToStringTransform(locale).transform(model.getCells(cellOrdinal, cellOrdinal)[0]).toString()
                                        : (formattedValue != null ? formattedValue.toString() : null), worksheetRowIndex.get(), worksheetColumnIndex);

                            } else {
                                if (excelDirectives.formula != null) {
                                    writer.writeFormula(excelDirectives.formula, worksheetRowIndex.get(), worksheetColumnIndex);
                                } else if (!Double.isNaN(excelDirectives.value) && excelDirectives.format != null) {
                                    writer.write(excelDirectives.value, worksheetRowIndex.get(), worksheetColumnIndex, excelDirectives.format);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                throw new UncheckedException(e, null);
            }
            /* Next column */
            worksheetColumnIndex++;
        }
    }

    /**
     * The headers argument is replaced at once by the column axis headers. The column axis needs
     * at least one tuple, because tuple 0 is read to find the measure level. It writes one sheet
     * row per column-axis level.
     */
    protected static void writeColumnAxisHeaders(int rowDepth, int nColumnsInAcross, String[] headers, ExcelWriter writer, boolean repeatLabels, int headerStyleIndex, Sheet sheet,
            boolean autoSizeColumnHeaders, AxisInterface columnAxis) {

        int axis0Depth = 0;
        TupleInterface[] tuples;
        String[] uniqueLevelNames;
        int measureElementIndex;
        try {
            headers = columnAxis.getAxisHeaders();
            if (headers != null) {
                axis0Depth = columnAxis.getAxisHeaders().length;
            }
            tuples = columnAxis.getTuples(0, -1);
            // Must have at least as many entries as there are axis headers, because it is indexed
            // by level i.
            uniqueLevelNames = columnAxis.getUniqueLevelNames();
            measureElementIndex = Util.getMeasureElementIndex(columnAxis.getTuple(0).getElements(0, -1));
        } catch (OLAPException oe) {
            throw new UncheckedException(oe, null);
        }

        for (int i = 0; i < axis0Depth && i < headers.length; i++) {
            int worksheetColumnIndex = 0;

            // Write blanks for row wall columns, the axis header goes in the last one
            for (int j = 0; j < rowDepth; j++) {
                // In the row-label columns, only the last column gets the level header, and it
                // stays blank when level i is the measure level. For example, with rowDepth 3,
                // columns 0 and 1 are blank and column 2 has the header. With rowDepth 0 the level
                // header is not written at all.
                if ((j + 1 < rowDepth) || (i == measureElementIndex)) {
                    writer.write("", worksheetRowIndex.get(), worksheetColumnIndex, headerStyleIndex);
                } else {
                    if (autoSizeColumnHeaders && writer instanceof SizeColumnToFitHeaderExcelWriter) {
                        ((SizeColumnToFitHeaderExcelWriter) writer).writeToFitHeaderWidth(headers[i], worksheetRowIndex.get(), worksheetColumnIndex, headerStyleIndex);
                    } else {
                        writer.write(headers[i], worksheetRowIndex.get(), worksheetColumnIndex, headerStyleIndex);
                    }
                    if (sheet != null && autoSizeColumnHeaders) {
                        sheet.autoSizeColumn(worksheetColumnIndex);
                    }
                }
                worksheetColumnIndex++;
            }

            // Fill in column headers
            for (int tupleIndex = 0; tupleIndex < nColumnsInAcross; tupleIndex++) {
                try {
                    TupleElementInterface[] elements = tuples[tupleIndex].getElements(0, -1);
                    boolean found = false;
                    // Uses the first element in this tuple whose unique level name matches level
                    // i; if none matches, the cell is blank.
                    for (TupleElementInterface element : elements) {
                        if (uniqueLevelNames != null && elements != null && uniqueLevelNames[i] != null && element != null && uniqueLevelNames[i].equals(element.getUniqueLevelName())) {
                            String label = element.getLabel();
                            // Trim surrounding blanks from the label
                            if (label != null) {
                                label = label.trim();
                            }
                            if (!repeatLabels) {
                                // Without repeated labels, an element is labeled only in the
                                // column whose tuple index equals its minimum coordinate. For
                                // example, an element with minimum coordinate 2 is labeled at
                                // tuple 2 and left blank in later columns.
                                if (element.getMinimumCoordinate() == tupleIndex) {
                                    if (autoSizeColumnHeaders && writer instanceof SizeColumnToFitHeaderExcelWriter) {
                                        ((SizeColumnToFitHeaderExcelWriter) writer).writeToFitHeaderWidth(label, worksheetRowIndex.get(), worksheetColumnIndex, headerStyleIndex);
                                    } else {
                                        writer.write(label, worksheetRowIndex.get(), worksheetColumnIndex, headerStyleIndex);
                                    }
                                    if (sheet != null && autoSizeColumnHeaders) {
                                        sheet.autoSizeColumn(worksheetColumnIndex);
                                    }
                                } else {
                                    writer.write("", worksheetRowIndex.get(), worksheetColumnIndex, headerStyleIndex);
                                }
                            } else {
                                if (autoSizeColumnHeaders && writer instanceof SizeColumnToFitHeaderExcelWriter) {
                                    ((SizeColumnToFitHeaderExcelWriter) writer).writeToFitHeaderWidth(label, worksheetRowIndex.get(), worksheetColumnIndex, headerStyleIndex);
                                } else {
                                    writer.write(label, worksheetRowIndex.get(), worksheetColumnIndex, headerStyleIndex);
                                }
                                if (sheet != null && autoSizeColumnHeaders) {
                                    sheet.autoSizeColumn(worksheetColumnIndex);
                                }
                            }
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        writer.write("", worksheetRowIndex.get(), worksheetColumnIndex, headerStyleIndex);
                    }
                } catch (OLAPException oe) {
                    throw new UncheckedException(oe, null);
                }
                worksheetColumnIndex++;
            }
            worksheetRowIndex.set(worksheetRowIndex.get() + 1);
        }
    }
}
