package com.ralnoro.export.office.writers;

import com.ralnoro.export.office.writers.impl.POIExcelWriter;
import com.ralnoro.export.office.writers.impl.StreamingExcelWriter;

public class ExcelWriterFactory {

    /**
     * This factory returns a new {@link StreamingExcelWriter}.
     * 
     * @return A new streaming Excel writer.
     */
    public static ExcelWriter getExcelStreamingWriter() {
        return new StreamingExcelWriter();
    }

    /**
     * Returns a new POI-based writer for the given Excel version, or
     * <code>null</code> for SXSSF.
     * 
     * @param excelVersion
     *            The Excel version for this POI-based Excel writer to target
     *            (either .xls or .xlsx, currently).
     * @return A new POI-based ExcelWriter that is capable of writing to an Excel
     *         version of the type passed in as the input parameter, or
     *         <code>null</code> for SXSSF.
     */
    public static ExcelWriter getExcelPOIWriter(POIExcelType excelVersion) {
        // SXSSF yields null because POIExcelWriter's constructor rejects it, so callers must check
        // for null. A null version passes this test and reaches the constructor's switch, which
        // throws NullPointerException.
        return (excelVersion == POIExcelType.SXSSF) ? null : new POIExcelWriter(
                excelVersion);
    }
}
