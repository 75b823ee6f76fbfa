/*
 * Provides the shared pieces of the Excel exporters: a parameter object that carries the settings
 * for one write, and helpers that write header and footer lines into column 0. WriteParameters
 * checks values in its setters. The constructor therefore throws IllegalArgumentException for a
 * null model, output stream or writer, or for a negative start row, and it replaces a null locale
 * with Locale.US. Headers and footers may be null, in which case the helpers write nothing.
 * Callers pass in the row where each block begins.
 */
package com.ralnoro.export.office.exporters;

import com.ralnoro.export.office.writers.ExcelWriter;

import java.io.OutputStream;
import java.util.Locale;

/**
 * The methods in this class should only be used by the <code>Exporter</code> objects in
 * this package.
 */
public abstract class ExcelExporter {

  /**
   * This is a list of the parameters used during a write operation.
   */
  protected static class WriteParameters {
    /**
     * Typed as Object so that both the relational model and the OLAP ResultSetInterface can be
     * carried.
     */
    protected Object      model;
    protected OutputStream outputStream;
    protected ExcelWriter writer;
    protected int          startRow;
    /**
     * Not checked here; the relational command uses -1 to mean a full export.
     */
    protected int          rowCount;
    protected boolean      isRawData;
    protected Locale       locale;
    protected String[]     headers;
    protected String[]     footers;
    protected boolean  	 isAutosizeColumnToFitHeader;

    /**
     * Calls every setter, so construction applies the same checks as later changes do.
     */
    public WriteParameters(Object model, OutputStream outputStream, ExcelWriter writer, 
    	int startRow, int rowCount, boolean isRawData, Locale locale, String[] headers, 
    	String[] footers, boolean isAutosizeColumnToFitHeader) {
      setModel(model);
      setOutputStream(outputStream);
      setWriter(writer);
      setStartRow(startRow);
      setRowCount(rowCount);
      setRawData(isRawData);
      setLocale(locale);
      setHeaders(headers);
      setFooters(footers);
      setAutosizeColumnToFitHeader(isAutosizeColumnToFitHeader);
    }

    public void setModel(Object model) {
      if (model != null) {
        this.model = model;
      } else {
        throw new IllegalArgumentException("The model cannot be null.");
      }
    }

    public Object getModel() {
      return model;
    }

    public void setOutputStream(OutputStream outputStream) {
      if (outputStream != null) {
        this.outputStream = outputStream;
      } else {
        throw new IllegalArgumentException("The outputStream cannot be null.");
      }
    }

    public OutputStream getOutputStream() {
      return outputStream;
    }

    public void setFooters(String[] footers) {
      this.footers = footers;
    }

    public String[] getFooters() {
      return footers;
    }

    public void setHeaders(String[] headers) {
      this.headers = headers;
    }

    public String[] getHeaders() {
      return headers;
    }

    public void setRawData(boolean isRawData) {
      this.isRawData = isRawData;
    }

    public boolean isRawData() {
      return isRawData;
    }

    public void setLocale(Locale locale) {
      this.locale = (locale != null) ? locale : Locale.US;
    }

    public Locale getLocale() {
      return locale;
    }

    public void setRowCount(int rowCount) {
      this.rowCount = rowCount;
    }

    public int getRowCount() {
      return rowCount;
    }

    public void setStartRow(int startRow) {
      // Zero is valid and is the default that the base commands use for a whole export.
      if (startRow >= 0) {
        this.startRow = startRow;
      } else {
        throw new IllegalArgumentException("The startRow cannot be negative.");
      }
    }

    public int getStartRow() {
      return startRow;
    }

    public void setWriter(ExcelWriter writer) {
      if (writer != null) {
        this.writer = writer;
      } else {
        throw new IllegalArgumentException("The writer cannot be null.");
      }
    }

    public ExcelWriter getWriter() {
      return writer;
    }

	public void setAutosizeColumnToFitHeader(boolean isAutosizeColumnToFitHeader) {
		this.isAutosizeColumnToFitHeader = isAutosizeColumnToFitHeader;
	}

	public boolean isAutosizeColumnToFitHeader() {
		return isAutosizeColumnToFitHeader;
	}
  }

  /**
   * Writes out the sheet headers, one per row, starting at the given row.
   */
  protected static void writeSheetHeaders(int startRow, String[] headers, ExcelWriter writer) {
    // Each header takes the next row in column 0. For example, startRow 2 with three headers fills
    // rows 2, 3 and 4. The counter is a local copy, so the caller's row number does not move.
    if (headers != null) {
      // Write the headers
      for (final String header: headers) {
        writer.write(header, startRow++, 0);
      }
    }
  }

  /**
   * Writes out the sheet footers, one per row, after skipping a row.
   */
  protected static void writeSheetFooters(int startRow, String[] footers, ExcelWriter writer) {
    if (footers != null) {
      // For example, with startRow 10 and two footers, row 10 stays empty and the footers go into
      // rows 11 and 12.
      startRow++;  // Skip a line
      for (final String footer: footers) {
        writer.write(footer, startRow++, 0);
      }
    }
  }

}
