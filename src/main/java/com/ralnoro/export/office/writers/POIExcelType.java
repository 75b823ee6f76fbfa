package com.ralnoro.export.office.writers;

/**
 * Different Excel versions handled by Apache POI
 * 
 */
public enum POIExcelType {
    /**
     * SXSSF is listed, but getExcelPOIWriter returns null for it and POIExcelWriter refuses it.
     */
    HSSF, XSSF, SXSSF;
}
