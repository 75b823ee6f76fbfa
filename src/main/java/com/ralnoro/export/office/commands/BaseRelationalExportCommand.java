/*
 * Routes the short execute overloads to the abstract full ones that subclasses implement. The
 * one-argument form fills in default export settings. The forms without an output read the
 * response attribute into the response field and export to it, or do nothing when it is unset.
 */
package com.ralnoro.export.office.commands;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.commands.BaseCommand;
import com.ralnoro.commands.export.RelationalExportCommandV2Interface;

import javax.servlet.http.HttpServletResponse;

/**
 * A parent to subclasses which implement the RelationalExportCommandV2 interface.
 */
@SASScope("ALL")
public abstract class BaseRelationalExportCommand extends BaseCommand implements RelationalExportCommandV2Interface {

    /** Resource bundle key */
    @SASScope
    public static final String RB_KEY = "BaseRelationalExportCommand.";

    /** The response */
    @SASScope protected HttpServletResponse response;
   
    /**
     * Unlike the OLAP base, the default here is raw data; rows start at 0 and a row count of -1 is
     * passed on, which ExportToXLSXCommand treats as a full export.
     */
    @Override
    public void execute(Object output) {
        final int startRow = 0;
        final int rowCount = -1;
        final boolean isRawData = true;
        execute(output, startRow, rowCount, isRawData);
    }
    
    @Override
    public abstract void execute(Object output, int startRow, int rowCount, boolean isRawData);

    @Override
    public void execute(int startRow, int rowCount, boolean isRawData) {
        // The field becomes null when the attribute is absent, and the export is then skipped
        // without an error.
        this.response = (HttpServletResponse) getAttribute(AttributeNames.RESPONSE);
        if (this.response != null) {
            execute(this.response, startRow, rowCount, isRawData);
        }
    }
    
    @Override
    public void execute(int startRow, int rowCount, boolean isRawData, int[] columns, 
        String[] headers, String[] footers) {
        // The column selection, headers and footers are passed through untouched to the
        // seven-argument overload.
        this.response = (HttpServletResponse) getAttribute(AttributeNames.RESPONSE);
        if (this.response != null) {
            execute(this.response, startRow, rowCount, isRawData, columns, headers, footers);
        }
    }

    @Override
    public abstract void execute(Object output, int startRow, int rowCount, boolean isRawData, 
        int[] columns, String[] headers, String[] footers);
    
}
