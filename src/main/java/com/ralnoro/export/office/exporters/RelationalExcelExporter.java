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
import com.ralnoro.table.FormattedInterface;
import com.ralnoro.table.TrueRowCountCalculatedInterface;
import com.ralnoro.util.transforms.ObjectToStringTransform;

import java.io.OutputStream;
import java.util.Locale;
import java.util.Map;

import javax.swing.table.TableModel;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * An exporter for writing relational tables to Excel.
 */
public class RelationalExcelExporter extends ExcelExporter {
    /**
     * Only static methods are used; the constructor throws so that even reflective instantiation
     * fails.
     */
    private RelationalExcelExporter() {
        throw new AssertionError();
    }

    /**
     * This method writes the given parameters to the stream
     * 
     * @param writeParameters the write parameters
     */
    public static void writeToStream(final RelationalWriteParameters writeParameters) {

        final String[] headers = writeParameters.getHeaders();
        final ExcelWriter writer = writeParameters.getWriter();

        int rowIndex = 0;
        // The SXSSF API flushes rows to the underlying stream when the rowCount is exceeded. The
        // exporter needs to write the headers before committing that many rows in order to preserve
        // the row order.
        if (writer instanceof StreamingExcelWriter) {
            // Streaming writers get headers before any data rows so they stay first in the flushed
            // row order.
            writeSheetHeaders(rowIndex, headers, writer);
        }
        // Reserves headers.length + 1 rows above the column labels; with 2 headers the labels go
        // to row 3.
        rowIndex = (headers != null ? headers.length + 1 : rowIndex);

        TableModel model = (TableModel) writeParameters.getModel();

        int columns[] = writeParameters.getColumns();
        // Null columns means every column of the model.
        if (columns == null) {
            columns = ExportUtil.getColumnIndexes(model);
        }

        // -1 is passed to the writer when it exposes no workbook.
        int headerStyleIndex = -1;
        if (writer instanceof WorkbookProvider) {
            headerStyleIndex = CellStyleIndexProviderFactory.getCellStyleIndexProvider().getCellStyleIndexFor(
                    CellType.ROW_COLUMN_HEADER, ((WorkbookProvider) writer).getWorkbook());
        }

        Sheet sheet = null;
        if (writer instanceof WorkbookProvider) {
            Workbook workbook = ((WorkbookProvider) writer).getWorkbook();
            // Autosizing works on the first sheet only, and only when the writer exposes a
            // workbook.
            if (workbook != null)
                sheet = workbook.getSheetAt(0);
        }

        boolean autoSizeColumnHeaders = writeParameters.isAutosizeColumnToFitHeader();

        // write column labels
        int cc = columns.length;
        for (int i = 0; i < cc; i++) {
            if (autoSizeColumnHeaders && writer instanceof SizeColumnToFitHeaderExcelWriter) {
                // in this case, the headers are written to the cell and, if applicable, the column
                // width are also autosized
                ((SizeColumnToFitHeaderExcelWriter) writer).writeToFitHeaderWidth(model.getColumnName(columns[i]),
                        rowIndex, i, headerStyleIndex);
            } else {
                writer.write(model.getColumnName(columns[i]), rowIndex, i, headerStyleIndex);
            }

            // Each column is autosized right after its label is written, so the width reflects the
            // label before any data.
            if (sheet != null && autoSizeColumnHeaders) {
                sheet.autoSizeColumn(i);
            }
        }
        rowIndex++; // write next on next row

        // Must follow the label loop, which is the only user of the header style.
        if (writer instanceof WorkbookProvider) {
            // The headers cell styles are no longer needed
            CellStyleIndexProviderFactory.getCellStyleIndexProvider().noMoreCellStyleIndexNeeded(
                    ((WorkbookProvider) writer).getWorkbook());
        }

        // write cells
        int nAvailableRows = model.getRowCount();
        boolean trueRowCalculated = false;
        int rowCount = writeParameters.getRowCount();
        boolean rowCountExceedsAvailableRows = (rowCount > nAvailableRows);
        // The true row count is forced only when more rows are requested than the model currently
        // reports; the count is then re-read. The previous flag is restored after saving.
        if (model instanceof TrueRowCountCalculatedInterface && rowCountExceedsAvailableRows) {
            trueRowCalculated = ((TrueRowCountCalculatedInterface) model).isTrueRowCountCalculated();
            ((TrueRowCountCalculatedInterface) model).setTrueRowCountCalculated(true);
            nAvailableRows = model.getRowCount();
        }
        try {
            int startRow = writeParameters.getStartRow();
            // A start row past the available rows restarts at row 0.
            int firstRow = (startRow >= nAvailableRows ? 0 : startRow);
            int lastRow = 0;
            // -1 means all available rows. Otherwise the end counts from the first row written and is
            // clipped: startRow 10, rowCount 50 and 40 available rows write model rows 10 to 39.
            if (rowCount == -1) {
                lastRow = nAvailableRows;
            } else {
                lastRow = ((firstRow + rowCount) > nAvailableRows ? nAvailableRows : firstRow + rowCount);
            }

            rowIndex = writeDataRows(model, writer, writeParameters.getLocale(), writeParameters.isRawData(), rowIndex,
                    columns, firstRow, lastRow);

            // after the last row, write footers if present
            String footers[] = writeParameters.getFooters();
            // Footers start on the row after the last data row.
            writeSheetFooters(rowIndex, footers, writer);

            // The SXSSF API flushes the headers to the underlying stream when the rowCount is exceeded.
            // The drawback to this is that the size column to fit does not take into account the
            // headers or the footers. To make the columns sized to fit the data as well as the headers,
            // this is a two pass export. The exporter writes the data first and then goes back to write
            // the headers.
            if (writer instanceof POIExcelWriter) {
                // POI writers get the headers last, into the rows reserved at the top, so the earlier
                // autosizing reflected only column labels and data.
                writeSheetHeaders(0, headers, writer);
            }

            // Saving must come after the late header pass, or POI output would lack headers.
            writer.save(writeParameters.getOutputStream());
        } finally {
            // Check if the table had to be modified and return it to its original state if so, also
            // when writing or saving throws.
            if (model instanceof TrueRowCountCalculatedInterface) {
                if (rowCountExceedsAvailableRows) {
                    ((TrueRowCountCalculatedInterface) model).setTrueRowCountCalculated(trueRowCalculated);
                }
            }
        }
    }

    /**
     * Writes the data rows to the writer. This method can be used by external clients to write just
     * the data portion of an output without needing to write the entire stream.
     * 
     * @param model the data model
     * @param writer the file writer
     * @param locale optional locale representing a cell formatting choice (localized decimal
     *        separator, etc)
     * @param isRawData denotes whether or not to write the raw data or the formatted data to the
     *        Excel stream.
     * @param rowIndex the current row index
     * @param columns the columns to write
     * @param firstRow the first row to write out, stream position relative to the zero-based index
     *        of the data model
     * @param lastRow the last row to write out, stream position relative to the zero-based index of
     *        the data model
     * 
     * @return the next row index to be used
     */
    public static int writeDataRows(final TableModel model, final ExcelWriter writer, final Locale locale,
            final boolean isRawData, int rowIndex, final int[] columns, final int firstRow, final int lastRow) {
        // A null locale falls back to the shared default transform.
        ObjectToStringTransform objectTransform;
        if (locale != null) {
            objectTransform = new ObjectToStringTransform(locale);
        } else {
            objectTransform = ObjectToStringTransform.defaultInstance;
        }

        // Number formats are applied only when the model can format and raw data was not
        // requested.
        boolean isFormattedDataWanted = false;
        if (model instanceof FormattedInterface && !isRawData) {
            isFormattedDataWanted = true;
        }

        // Keyed by model column index, not by output position.
        Map<Integer, DataItemExportInfo> columnsInfo = ExportUtil.getColumnsInfo(model, columns, locale);

        // lastRow is exclusive, and firstRow >= lastRow writes nothing. Output columns are packed
        // from 0 whatever model indexes are chosen; the returned index is one past the last
        // written row.
        for (int r = firstRow; r < lastRow; r++) {
            int cc = columns.length;
            for (int c = 0; c < cc; c++) {
                Integer columnIndex = columns[c];
                DataItemExportInfo columnInfo = null;
                if (columnsInfo.containsKey(columnIndex)) {
                    columnInfo = columnsInfo.get(columnIndex);
                }

                if (model instanceof FormattedInterface && columnInfo != null) {
                    try {
                        // A data type of -1 is written as trimmed text.
                        if (columnInfo.dataType == -1) {
                            final Object value = objectTransform.transform(model.getValueAt(r, columns[c]));

                            writer.write(value.toString().trim(), rowIndex, c);
                        } else {

                            Object rawValue = ((FormattedInterface) model).getUnformattedValueAt(r, columns[c]);

                            ExcelDirectives excelDirectives = ExportUtil.getExcelXMLNumericFormattingDirective(
                                    rawValue, columnInfo.format, columnInfo.dataType, locale,
                                    ((FormattedInterface) model).getFormattedValueAt(r, columns[c]),
                                    columnInfo.exportAsTextIfCustomFormatted, columnInfo.excelFormat);

                            // A missing value leaves the cell unwritten, but the row index still
                            // advances.
                            if (excelDirectives == null || excelDirectives.missing) {
                                // missing values leave the cell empty
                            } else if (excelDirectives.treatAsText) {
                                final Object value = objectTransform.transform(model.getValueAt(r, columns[c]));

                                writer.write(value.toString().trim(), rowIndex, c);
                            } else if (excelDirectives.formula != null) {
                                writer.writeFormula(excelDirectives.formula, rowIndex, c);
                            } else if (!Double.isNaN(excelDirectives.value)) {
                                if (isFormattedDataWanted && (excelDirectives.format != null)) {
                                    writer.write(excelDirectives.value, rowIndex, c, excelDirectives.format);
                                } else {
                                    // no format
                                    writer.write(excelDirectives.value, rowIndex, c, null);
                                }
                            }
                        }
                    } catch (final Exception e) { // default to previous mechanism
                        final Object value = objectTransform.transform(model.getValueAt(r, columns[c]));

                        writer.write(value.toString().trim(), rowIndex, c);
                    }
                } else {
                    final Object value = objectTransform.transform(model.getValueAt(r, columns[c]));

                    writer.write(value.toString().trim(), rowIndex, c);
                }

            }

            rowIndex++;
        }

        return rowIndex;
    }

    /**
     * Parameters needed to write out a relational table to Excel.
     */
    public static class RelationalWriteParameters extends ExcelExporter.WriteParameters {
        /**
         * Null means writeToStream exports every model column.
         */
        private int[] columns = null;

        /**
         * The constructor.
         * 
         * @param model the relational table
         * @param outputStream the output stream
         * @param writer the file writer
         * @param startRow the starting row
         * @param rowCount the number of rows
         * @param columns the numeric indexes of the columns to export.
         * @param isRawData flag describing whether to export raw values.
         * @param locale optional locale representing a cell formatting choice (localized decimal
         *        separator, etc)
         * @param headers headers for the sheet
         * @param footers footers for the sheet
         * @param isAutosizeColumnToFitHeader indicates if the column width should be autosized in
         *        the event the column header is larger that the cell contents
         */
        public RelationalWriteParameters(final Object model, final OutputStream outputStream, final ExcelWriter writer,
                final int startRow, final int rowCount, final int[] columns, final boolean isRawData,
                final Locale locale, final String[] headers, final String[] footers,
                final boolean isAutosizeColumnToFitHeader) {
            super(model, outputStream, writer, startRow, rowCount, isRawData, locale, headers, footers,
                    isAutosizeColumnToFitHeader);
            setColumns(columns);
        }

        /**
         * Sets the columns needed for the export.
         * 
         * @param columns The columns that need to be exported.
         */
        public void setColumns(final int[] columns) {
            this.columns = columns;
        }

        /**
         * Get the columns needed for the export.
         * 
         * @return The columns that need to be exported.
         */
        public int[] getColumns() {
            return columns;
        }
    }
}
