package com.ralnoro.commands.export;

/**
 * Stand-in for the hosting platform's export helpers: content type and file names of downloads.
 */
public class Util {

    public static final String DEFAULT_XLSX_CONTENT_TYPE =
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    private static final String EXPORT_FILE_BASE_NAME = "export";

    public static String getExportFileName(String suffix) {
        return EXPORT_FILE_BASE_NAME + suffix;
    }

    public static String getDefaultContentDisposition(String type) {
        return "attachment; filename=" + getExportFileName("." + type.toLowerCase());
    }
}
