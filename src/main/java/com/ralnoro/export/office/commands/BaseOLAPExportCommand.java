/*
 * Routes the short execute overloads to the abstract full ones that subclasses implement. The
 * one-argument form fills in default export settings. The forms without an output read the
 * response attribute, store it in the response field and use it as the output. When no response
 * attribute is set, those forms do nothing.
 */
package com.ralnoro.export.office.commands;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.commands.export.OLAPExportCommandV2Interface;

import javax.servlet.http.HttpServletResponse;

/**
 * A parent to subclasses which implement the OLAPExportCommandV2 interface.
 */
@SASScope("ALL")
public abstract class BaseOLAPExportCommand extends BaseCommand implements OLAPExportCommandV2Interface {
    
    /** Resource bundle key */
    @SASScope
    public static final String RB_KEY = "BaseOLAPExportCommand.";
    
    /** The response */
    @SASScope protected HttpServletResponse response;
	 
    /**
     * Defaults for a whole export are rows from 0, a row count of -1, formatted rather than raw
     * values, and repeated labels, all passed unchanged to the five-argument overload.
     */
    @Override
    public void execute(Object output) {
        final int startRow = 0;
        final int rowCount = -1;
        final boolean isRawData = false;
        final boolean repeatLabels = true;
        execute(output, startRow, rowCount, isRawData, repeatLabels);
    }	

    @Override
    public abstract void execute(Object output, int startRow, int rowCount, boolean isRawData, boolean repeatLabels);

    @Override
    public void execute(int startRow, int rowCount, boolean isRawData, boolean repeatLabels) {
        // The field is overwritten even when the attribute is absent and becomes null; the export
        // is then skipped silently rather than failing.
        this.response = (HttpServletResponse) getAttribute(AttributeNames.RESPONSE);
        if (this.response != null) {
            execute(this.response, startRow, rowCount, isRawData, repeatLabels);
        }
    }

    @Override
    public void execute(int startRow, int rowCount, boolean isRawData, boolean repeatLabels, 
        String[] headers, String[] footers) {
        // Same as the four-argument form, except that the header and footer lines travel on to the
        // seven-argument overload.
        this.response = (HttpServletResponse) getAttribute(AttributeNames.RESPONSE);
        if (this.response != null) {
            execute(this.response, startRow, rowCount, isRawData, repeatLabels, headers, footers);
        }
    }

    @Override
    public abstract void execute(Object output, int startRow, int rowCount, boolean isRawData, 
        boolean repeatLabels, String[] headers, String[] footers);

}
