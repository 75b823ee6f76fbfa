/*
 * Writes relational query results as an XLSX stream, taking its settings from command attributes.
 * Missing charset, content type and disposition fall back to defaults and are set on the response
 * attribute before the output is chosen. A BusinessQueryAdapter model with offline result sets
 * enabled is replaced by a model rebuilt with them disabled. For a full export, meaning a row
 * count of -1, the model's true-row-count flag is forced on and then restored in the finally
 * block. RelationalExcelExporter fills the chosen output through a streaming Excel writer, and
 * then the output is flushed and closed.
 */
package com.ralnoro.export.office.commands;

import com.ralnoro.export.office.ExportUtil;
import com.ralnoro.export.office.exporters.RelationalExcelExporter;
import com.ralnoro.export.office.writers.ExcelWriterFactory;
import com.ralnoro.iquery.dataretrieval.QueryConnectorInterface;
import com.ralnoro.storage.iquery.BusinessQueryAdapter;
import com.ralnoro.table.TrueRowCountCalculatedInterface;
import com.ralnoro.util.UncheckedException;

import java.io.OutputStream;
import java.io.Writer;
import java.util.Locale;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * This class performs XLSX export for BusinessQuery relational data.
 * 
 */
public class ExportToXLSXCommand extends BaseRelationalExportCommand {
  
  /**
   * Delegates with no column selection, headers or footers.
   */
  @Override
  public void execute(Object outputStream, int startRow, int rowCount, boolean isRawData) {
    execute(outputStream, startRow, rowCount, isRawData, null, null, null);
  }
  
  @Override
  public void execute(Object outputStream, int startRow, int rowCount, boolean isRawData, 
      int[] columns, String[] headers, String[] footers) {
    final Locale locale = (Locale) getAttribute(AttributeNames.LOCALE);
    // The response attribute must be set, because its headers are set below whatever the output
    // argument is.
    this.response = (HttpServletResponse) getAttribute(AttributeNames.RESPONSE);

    String charset = (String) getAttribute(AttributeNames.CHARSET);
    String contentType = (String) getAttribute(AttributeNames.CONTENT_TYPE);
    String contentDisposition = (String) getAttribute(AttributeNames.CONTENT_DISPOSITION);
    
    if (charset == null) {
      charset = com.ralnoro.servlet.commands.jdbc.export.Util.CHARSET_FOR_HTML_EXPORT_TO_EXCEL;
    }
    
    if (contentType == null) {
      contentType = com.ralnoro.commands.export.Util.DEFAULT_XLSX_CONTENT_TYPE;
    }
    
    if (contentDisposition == null) {
      contentDisposition = com.ralnoro.commands.export.Util.getDefaultContentDisposition("XLSX");
    }
    
    // With no charset or content type attributes, the header becomes the default XLSX content
    // type, then "; charset=", then the default charset.
    this.response.setContentType(new StringBuffer(contentType).append("; charset=").append(charset).toString());  
    this.response.setHeader("Content-disposition", contentDisposition);
    
    Object model = getAttribute(AttributeNames.MODEL);
    if (model instanceof BusinessQueryAdapter) {
      final BusinessQueryAdapter businessQueryAdapter = (BusinessQueryAdapter) model;
      
      // The replacement is built from the same business query, using the query connector and
      // data-source flag stored under their own attribute names. It is used only for this export.
      if (businessQueryAdapter.isOfflineResultSetsEnabled()) {
        model = com.ralnoro.servlet.commands.jdbc.export.Util.createModelWithDisabledOfflineResultSets(
            businessQueryAdapter.getBusinessQuery(), 
            (QueryConnectorInterface) getAttribute("HTMLExport_QueryConnector"), 
            (Boolean) getAttribute("Use_ds"));
      }
    }
    
    boolean trueRowCount = false;
    // Only a full export (rowCount -1) asks the model to calculate its true row count. The
    // previous flag value is saved so that the finally block can put it back.
    if (model instanceof TrueRowCountCalculatedInterface && rowCount == -1) {
        trueRowCount = ((TrueRowCountCalculatedInterface) model).isTrueRowCountCalculated();
        ((TrueRowCountCalculatedInterface) model).setTrueRowCountCalculated(true);
    }
    
    try {
        // if it's not a Writer , we get the output stream from outputStream or response
        OutputStream out = null;
        // A Writer gets the bytes as characters, one per byte. Any other output that is not a
        // ServletResponse falls back to the stream of the response attribute.
        if (!(outputStream instanceof Writer)) {
            if (outputStream instanceof ServletResponse) {
                out = ExportUtil.getOutputStream((ServletResponse) outputStream);
            } else {
                out = ExportUtil.getOutputStream(this.response);
            }
        } else {
            out = ExportUtil.getOutputStream((Writer) outputStream);
        }
    
		// When present, the autosize attribute must hold a Boolean; when absent, the default of
		// true applies.
		boolean isAutosizeColumnHeaders = 
			containsAttributeNamed(AttributeNames.AUTOSIZE_COLUMN_HEADERS) ? 
				((Boolean)getAttribute(AttributeNames.AUTOSIZE_COLUMN_HEADERS)).booleanValue() : 
				AttributeValues.AUTOSIZE_COLUMN_HEADERS_DEFAULT_VALUE;
    
		// The write parameters throw IllegalArgumentException for a null model, stream or writer,
		// or for a negative startRow.
		RelationalExcelExporter.writeToStream(new RelationalExcelExporter.RelationalWriteParameters(
				model, out, ExcelWriterFactory.getExcelStreamingWriter(), startRow, rowCount, columns, 
					isRawData, locale, headers, footers, isAutosizeColumnHeaders));
    
        // For a Writer output, the Writer itself is flushed and closed rather than the stream
        // wrapped around it. Close failures are rethrown unchecked.
        if (outputStream instanceof Writer) {
            final Writer writer = (Writer) outputStream;
            try {
                writer.flush();
                writer.close();
            } catch (Exception e) {
                throw new UncheckedException(e, null);
            }
        } else {
            try {
                out.flush();
                out.close();
            } catch (Exception e) {
                throw new UncheckedException(e, null);
            }
        }
    } finally {
        // The flag is restored also when the write or the close throws.
        if (model instanceof TrueRowCountCalculatedInterface && rowCount == -1) {
            ((TrueRowCountCalculatedInterface) model).setTrueRowCountCalculated(trueRowCount);
        }
    }

  }

}
