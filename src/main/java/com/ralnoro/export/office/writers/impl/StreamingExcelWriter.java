/*
 * Writes a one-sheet .xlsx export by streaming each cell's XML to a temporary file instead of
 * holding every row in a POI workbook. Each write method checks its arguments and calls checkRow,
 * which uses the shared currRowIndex to open and close row elements. It then appends a cell
 * fragment from OOXMLGenerator to tmpWriter. The in-memory XSSFWorkbook keeps styles and data
 * formats, plus real cells for headers written through writeToFitHeaderWidth. save must come after
 * all writes: it closes the XML, writes the workbook with its rows removed to templateCopy, and
 * has ExportUtil.substitute merge that package with the streamed sheet data into the caller's
 * stream.
 */
package com.ralnoro.export.office.writers.impl;

import com.ralnoro.commands.export.Util;
import com.ralnoro.export.office.ExportUtil;
import com.ralnoro.export.office.writers.SizeColumnToFitHeaderExcelWriter;
import com.ralnoro.text.Message;
import com.ralnoro.util.UncheckedException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class StreamingExcelWriter extends BaseExcelWriter implements SizeColumnToFitHeaderExcelWriter {
	protected static final String UTF8               = "UTF-8";

	/**
	 * tmp holds the streamed sheetData fragment and templateCopy the workbook package that save
	 * writes and substitutes into; save deletes both.
	 */
	protected File  tmp, templateCopy;
	protected Writer tmpWriter;
	/**
	 * Part name of the "data" sheet inside the package; save drops its first character before
	 * handing it to substitute as the entry to replace.
	 */
	protected String sheetRef;
	/**
	 * -1 means no row element has been opened in tmpWriter yet; otherwise it is the index of the
	 * row whose element is still open.
	 */
	protected int    currRowIndex = -1;
	protected XSSFSheet sheet;
	protected Row    row;
	protected Cell   cell;

	final Logger         logger = Logger.getLogger(StreamingExcelWriter.class.getName());
	final ResourceBundle bundle = ResourceBundle.getBundle("com.ralnoro.export.office.Resources", Locale.getDefault());

	public static final String RB_KEY = "StreamingExcelWriter.";

	public StreamingExcelWriter() {
		try {			
			// templateCopy first receives an empty workbook here; save later overwrites the same
			// file with workBook before substitution.
			templateCopy = File.createTempFile(Util.getExportFileName("") + "template", ".xlsx");
		} catch (IOException e) {
			throw new UncheckedException(e, null);
		}
		final Workbook templateWorkbook = new XSSFWorkbook();		
		try (final FileOutputStream fos = new FileOutputStream(templateCopy)) {
			templateWorkbook.write(fos);
			fos.flush();
		} catch (FileNotFoundException e) {
			throw new UncheckedException(e, null);
		} catch (IOException e) {
			throw new UncheckedException(e, null);
		}

		initWorkbook();
	}

	protected void initWorkbook() {
		workBook = new XSSFWorkbook();
		sheet = (XSSFSheet) workBook.createSheet("data");
		sheetRef = sheet.getPackagePart().getPartName().getName();
		dataFormat = workBook.createDataFormat();

		try {
			tmp = File.createTempFile(Util.getExportFileName("") + "Sheet1", ".xml");
			tmpWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmp), UTF8));
			// Only the opening tag is written here and save writes the closing one, so tmp is a
			// fragment, not a whole worksheet document.
			tmpWriter.write("<sheetData>");

		} catch (IOException e) {
			throw new UncheckedException(e, null);
		}

	}


	@Override
	public void save(OutputStream outputStream) {
		try {
			try {
				// Closes the last open row; if nothing was written, currRowIndex is still -1 and
				// the fragment is just an empty sheetData element.
				if (currRowIndex != -1) {
					tmpWriter.write("</row>");
				}
				tmpWriter.write("</sheetData>");
				tmpWriter.close();
			} catch (IOException e1) {			
				throw new UncheckedException(e1, null);
			}

			// Rows placed in the POI sheet by writeToFitHeaderWidth are removed before writing,
			// since the streamed cells in tmp carry the sheet data.
			ExcelWriterHelper.removeAllRowsFromSheet(sheet);
			try (final FileOutputStream os = new FileOutputStream(templateCopy)) {
				workBook.write(os);			
				os.flush();
			} catch (FileNotFoundException e) {
				throw new UncheckedException(e, null);
			} catch (IOException e) {
				throw new UncheckedException(e, null);			
			}		
		
			try {
				// After this, tmpWriter is closed and the finally block deletes both files, so
				// further writes need a fresh initWorkbook.
				ExportUtil.substitute(templateCopy, tmp, sheetRef.substring(1), outputStream);
			} catch (IOException e) {
				throw new UncheckedException(e, null);
			}
		} finally {
			// Temporary files are removed also when a step above throws.
			if (tmp != null && !tmp.delete())
				logger.log(Level.WARN, Message.format(bundle, RB_KEY + "couldNotDeleteFile.fmt.txt", tmp.getAbsolutePath()));
			if (templateCopy != null && !templateCopy.delete())
				logger.log(Level.WARN, Message.format(bundle, RB_KEY + "couldNotDeleteFile.fmt.txt", templateCopy.getAbsolutePath()));
		}
	}

	@Override
	public void write(String string, int rowIndex, int columnIndex) {
		if (string == null || rowIndex < 0 || columnIndex < 0)
			throw new IllegalArgumentException(Message.format(bundle,
					"SASExportOffice.nullOrNegativeArgument.fmt.txt", string, rowIndex, columnIndex));
		try {
			checkRow(rowIndex);
			tmpWriter.write(OOXMLGenerator.getInlineTextCell(string, rowIndex, columnIndex));
		} catch (IOException e) {
			throw new UncheckedException(e, null);
		}
	} // write


	@Override
	public void write(String string, int rowIndex, int columnIndex, int styleIndex) {
		if (string == null || rowIndex < 0 || columnIndex < 0)
			throw new IllegalArgumentException(Message.format(bundle,
					"SASExportOffice.nullOrNegativeArgument.fmt.txt", string, rowIndex, columnIndex));
		try {
			checkRow(rowIndex);
			// The index is checked against workBook's styles before it goes into the cell XML, so
			// the streamed cell refers to the workbook's styles.
			styleIndex = ExportUtil.validateStyleIndex(workBook, styleIndex);
			tmpWriter.write(OOXMLGenerator.getInlineTextCell(string, rowIndex, columnIndex, styleIndex));
		} catch (IOException e) {
			throw new UncheckedException(e, null);
		}
	} // write


	@Override
	public void write(double d, int rowIndex, int columnIndex, String dataFormatString) {
		if (Double.isNaN(d) || rowIndex < 0 || columnIndex < 0)
			throw new IllegalArgumentException(Message.format(bundle,
					"SASExportOffice.NaNOrNegativeArgument.fmt.txt", d, rowIndex, columnIndex));

		// -1 is passed to getNumericCell when no format string is given; otherwise the base class
		// maps the format string to a style index.
		int styleIndex = -1;
		if (dataFormatString != null)
			styleIndex = getStyleIndex(dataFormatString);
		// checkRow sits outside the try because it wraps its own IOException in
		// UncheckedException.
		checkRow(rowIndex);
		try {
			tmpWriter.write(OOXMLGenerator.getNumericCell(d, rowIndex, columnIndex, styleIndex));
		} catch (IOException e) {
			throw new UncheckedException(e, null);
		}
	} // write


	@Override
	public void write(double d, int rowIndex, int columnIndex, String dataFormatString, int styleIndex) {
		// Unlike the string overloads, this one rejects a negative styleIndex before validation.
		if (Double.isNaN(d) || rowIndex < 0 || columnIndex < 0 || styleIndex < 0)
			throw new IllegalArgumentException(Message.format(bundle,
					"SASExportOffice.NaNOrNegativeArgument1.fmt.txt", d, rowIndex, columnIndex, styleIndex));

		styleIndex = ExportUtil.validateStyleIndex(workBook, styleIndex);
		// The validated style is checked first, then combined with the format string; when no
		// format is given, the validated index is used unchanged.
		styleIndex = (dataFormatString != null) ? getStyleWithFormatIndex(dataFormatString, styleIndex) : styleIndex;

		checkRow(rowIndex);
		try {
			tmpWriter.write(OOXMLGenerator.getNumericCell(d, rowIndex, columnIndex, styleIndex));
		} catch (IOException e) {
			throw new UncheckedException(e, null);
		}
	}

	@Override
	public void writeFormula(String formula, int rowIndex, int columnIndex) {
		if (formula == null || rowIndex < 0 || columnIndex < 0)
			throw new IllegalArgumentException(Message.format(bundle,
					"SASExportOffice.nullOrNegativeArgument.fmt.txt", formula, rowIndex, columnIndex));

		try {
			checkRow(rowIndex);
			tmpWriter.write(OOXMLGenerator.getFormulaCell(formula, rowIndex, columnIndex));
		} catch (IOException e) {
			throw new UncheckedException(e, null);
		}
	}


	@Override
	public void writeFormula(String formula, int rowIndex, int columnIndex, int styleIndex) {
		if (formula == null || rowIndex < 0 || columnIndex < 0)
			throw new IllegalArgumentException(Message.format(bundle,
					"SASExportOffice.nullOrNegativeArgument.fmt.txt", formula, rowIndex, columnIndex));

		try {
			checkRow(rowIndex);
			// As in the styled string write, the row is opened before the style is checked, so a
			// failing check still leaves the new row element open.
			styleIndex = ExportUtil.validateStyleIndex(workBook, styleIndex);
			tmpWriter.write(OOXMLGenerator.getFormulaCell(formula, rowIndex, columnIndex, styleIndex));
		} catch (IOException e) {
			throw new UncheckedException(e, null);
		}
	}


	/**
	 * If the row index passed in is not the same as the previous one's,
	 * close the previous row element, begin a new one and remember
	 * the new row index as the current one.
	 */
	protected void checkRow(int newRowIndex) {
		// Repeated calls for the same row are no-ops. Trace: writes to rows 0, 0, 1 emit the begin
		// tag for row 0, nothing, then a closing tag followed by the begin tag for row 1. A
		// negative index is ignored silently.
		if (newRowIndex < 0 || newRowIndex == currRowIndex)
			return;
		try {
			// Nothing is closed on the very first row, when currRowIndex is still -1.
			if (currRowIndex != -1)
				tmpWriter.write("</row>");
			tmpWriter.write(OOXMLGenerator.getBeginRow(newRowIndex));
			// The index is only recorded after both writes succeed, so a failed write leaves the
			// previous row as current.
			currRowIndex = newRowIndex;
		} catch (IOException e) {
			throw new UncheckedException(e, null);
		}
	}


	public void writeToFitHeaderWidth(String string, int rowIndex, int columnIndex) {
		// write validates and streams the cell first, so the value ends up both in tmp and in the
		// in-memory sheet.
		write(string, rowIndex, columnIndex);
		if (string == null || rowIndex < 0 || columnIndex < 0)
			throw new IllegalArgumentException(Message.format(bundle,
					"SASExportOffice.nullOrNegativeArgument.fmt.txt", string, rowIndex, columnIndex));
		// This in-memory copy lives only while the workbook is open; save removes these rows
		// before writing templateCopy.
		Cell currCell = ExcelWriterHelper.locateCell(sheet, rowIndex, columnIndex);
		currCell.setCellValue(string);
	}
	
	
	public void writeToFitHeaderWidth(String string, int rowIndex, int columnIndex, int styleIndex) {
		write(string, rowIndex, columnIndex, styleIndex);
		if (string == null || rowIndex < 0 || columnIndex < 0)
			throw new IllegalArgumentException(Message.format(bundle,
					"SASExportOffice.nullOrNegativeArgument.fmt.txt", string, rowIndex, columnIndex));
		Cell currCell = ExcelWriterHelper.locateCell(sheet, rowIndex, columnIndex);
		currCell.setCellValue(string);
		// The style goes only onto the in-memory cell and only when it is valid; otherwise a
		// warning is logged and the cell keeps its default style, while the streamed cell already
		// used the validated index.
		if (ExportUtil.validateStyleIndex(workBook, styleIndex) != ExportUtil.INVALID_STYLE_INDEX)
			currCell.setCellStyle(workBook.getCellStyleAt((short)styleIndex));
		else
			logger.log(Level.WARN, Message.format(bundle, "SASExportOffice.invalidStyleIndex.fmt.txt", styleIndex));			
	}


}
