package com.ralnoro.export.office;

/**
 * Bean used to keep a data item information necessary for exporting to Excel specific to a cell.
 * Besides the SAS format, two kinds of information are kept per data item: excelFormat and dataType.
 * The dataType is resolved from the data item's class and format, and the excelFormat from the
 * format and the dataType.
 */
public class DataItemExportInfo
{
   // Data type resolved through FormatMappings.getDataType.
   // Defaults to -1, meaning that is not set yet.
   public int dataType = -1;
   // The SAS format of the data item.
   public String format = null;
   // If true, numeric values with a custom format are exported as text.
   public boolean exportAsTextIfCustomFormatted = false;
   // The Excel format resolved through FormatMappings.getExcelFormat.
   // Defaults to null, meaning it is not set yet.
   public String excelFormat = null;
}
