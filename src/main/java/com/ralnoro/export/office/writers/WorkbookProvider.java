package com.ralnoro.export.office.writers;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * Exposes the underlying POI workbook, for example so style providers can create styles in it.
 */
public interface WorkbookProvider {

    /**
     * Obtain the workbook object
     * 
     * @return The workbook
     */
    Workbook getWorkbook();
}
