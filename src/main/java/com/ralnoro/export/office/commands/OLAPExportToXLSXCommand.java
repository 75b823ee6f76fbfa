/*
 * Writes an OLAP result set as an XLSX stream. Locale, charset, content type, disposition and the
 * autosize flag come from command attributes, with defaults for any that are missing. The headers
 * are set on the response attribute before the output is chosen. The model attribute is cast to
 * ResultSetInterface, so any other model type fails with ClassCastException. OLAPExcelExporter
 * fills the output through a streaming Excel writer, and failures in writing, flushing or closing
 * are rethrown as UncheckedException.
 */
package com.ralnoro.export.office.commands;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.export.office.ExportUtil;
import com.ralnoro.export.office.exporters.OLAPExcelExporter;
import com.ralnoro.export.office.writers.ExcelWriterFactory;
import com.ralnoro.storage.olap.ResultSetInterface;
import com.ralnoro.util.UncheckedException;

import java.io.OutputStream;
import java.io.Writer;
import java.util.Locale;

import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * This class performs XLSX export for ResultSetInterface models.
 * 
 */
@SASScope("ALL")
public class OLAPExportToXLSXCommand extends BaseOLAPExportCommand {

    @Override
    public void execute(Object output, int startRow, int rowCount, boolean isRawData, boolean repeatLabels) {
        // Delegates with no header or footer lines.
        execute(output, startRow, rowCount, isRawData, repeatLabels, null, null);
    }
    
    @Override
    public void execute(Object output, int startRow, int rowCount, boolean isRawData, boolean repeatLabels,
            String[] headers, String[] footers) {
        Locale locale = (Locale) getAttribute(AttributeNames.LOCALE);
        // This attribute is required: the content type and disposition below are set on it even
        // when the output is a Writer or another response.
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
        
        // For example, with no charset attribute the header is the content type followed by ";
        // charset=" and the default charset.
        this.response.setContentType(new StringBuffer(contentType).append("; charset=").append(charset).toString());
        this.response.setHeader("Content-disposition", contentDisposition);
        
        OutputStream out = null;
        // A Writer gets the bytes as characters, one per byte. Any other output that is not a
        // ServletResponse falls back to the stream of the response attribute.
        if (!(output instanceof Writer)) {
            if (output instanceof ServletResponse) {
                out = ExportUtil.getOutputStream((ServletResponse) output);
            } else {
                out = ExportUtil.getOutputStream(this.response);
            }
        } else {
            out = ExportUtil.getOutputStream((Writer) output);
        }
        
        ResultSetInterface model = (ResultSetInterface) getAttribute(AttributeNames.MODEL);

		// When present, the attribute must hold a Boolean; otherwise the default of true from
		// AttributeValues is used.
		boolean isAutosizeColumnHeaders = 
			containsAttributeNamed(AttributeNames.AUTOSIZE_COLUMN_HEADERS) ? 
				((Boolean)getAttribute(AttributeNames.AUTOSIZE_COLUMN_HEADERS)).booleanValue() : 
				AttributeValues.AUTOSIZE_COLUMN_HEADERS_DEFAULT_VALUE;
		
        try {
           // Any exception here is wrapped, including IllegalArgumentException from the parameters
           // when the model attribute is null or startRow is negative.
           OLAPExcelExporter.writeToStream(new OLAPExcelExporter.OLAPWriteParameters(
        		   model, out, ExcelWriterFactory.getExcelStreamingWriter(), startRow, rowCount, 
        		   		isRawData, repeatLabels, locale, headers, footers, isAutosizeColumnHeaders));
        } catch (Exception e) {
            throw new UncheckedException(e, null);
        }
        
        // A Writer output is flushed and closed directly; for any other output, the stream
        // obtained above is closed instead.
        if (output instanceof Writer) {
            final Writer writer = (Writer) output;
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
    }

}
