package com.ralnoro.export.office;

import com.ralnoro.iquery.intelligentquery.BusinessQueryProviderInterface;
import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.iquery.BusinessQueryToTableModelAdapter;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.OLAPUtil;
import com.ralnoro.storage.olap.ResultSetInterface;
import com.ralnoro.storage.olap.ResultSetMetadataInterface;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleElementType;
import com.ralnoro.storage.olap.TupleInterface;
import com.ralnoro.swing.visuals.olaptableview.OLAPCellRendererManager;
import com.ralnoro.table.FormattedInterface;
import com.ralnoro.util.UncheckedException;
import com.ralnoro.util.transforms.ObjectToStringTransform;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.swing.table.TableModel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellReference;

/**
 * Util class for exporting data from a data structure into Excel
 */ 
public class ExportUtil
{
   /**
    * Returned by validateStyleIndex when the index is negative or names no style in the workbook.
    */
   public static final int INVALID_STYLE_INDEX = -1;
   static final Logger logger = Logger.getLogger(ExportUtil.class.getName());

   // containts a list of SAS missing numeric values: '.' and 'Dot'.
   private static List<String> sasMissingValues = new ArrayList<String>();

   /**
    * Matched exactly and case-sensitively. getExcelXMLNumericFormattingDirective trims before the
    * lookup, but isMissingValue does not, so " . " is missing only in the former.
    */
   static
   {
      sasMissingValues.add(".");
      sasMissingValues.add("Dot");
   }

   /**
    * Returns servlet response's output stream.
    */
   public static OutputStream getOutputStream(ServletResponse response)
   {
      // A null response gives a null stream rather than an exception; IOException is rethrown
      // unchecked.
      if (response != null)
      {
         try
         {
            return response.getOutputStream();
         }
         catch (IOException ioe)
         {
            throw new UncheckedException(ioe, null);
         }
      }
      else
      {
         return null;
      }
   }

   /**
    * Returns a stream that hands each byte to the writer as one character from 0 to 255, as
    * ISO-8859-1 does, so a writer that encodes in ISO-8859-1 passes the bytes on unchanged.
    */
   public static OutputStream getOutputStream(final Writer writer)
   {
      return new OutputStream()
      {
         @Override
         public void write(int b) throws IOException
         {
            writer.write(b & 0xFF);
         }

         // A whole chunk goes to the writer at once rather than one call per byte.
         @Override
         public void write(byte[] b, int off, int len) throws IOException
         {
            writer.write(new String(b, off, len, StandardCharsets.ISO_8859_1));
         }
      };
   }

   /**
    * Returns {0, 1, ..., n-1} for every column, e.g. {0, 1, 2} for three columns; null for a null
    * model.
    */
   public static int[] getColumnIndexes(TableModel model)
   {
      int[] columns = null;
      if (model != null)
      {
         int cc = model.getColumnCount();
         columns = new int[cc];
         for (int i = 0; i < cc; i++)
         {
            columns[i] = i;
         }
      }
      return columns;
   }

   /**
    * Returns {first, last}, both inclusive and 0-based. An out-of-range startRow falls back to 0,
    * and nRows <= 0 or a count past the end falls back to the last tuple. E.g. (5, 10, 12) gives
    * {5, 11}, (20, 3, 12) gives {0, 2}, and nTuples 0 gives {0, -1}, an empty range.
    */
   public static int[] getBoundaries(int startRow, int nRows, int nTuples)
   {
      int first, last;
      if ((startRow > 0) && (startRow < nTuples))
      {
         first = startRow;
      }
      else
      {
         first = 0;
      }
      if ((nRows > 0) && (first + nRows <= nTuples))
      {
         last = first + nRows - 1;
      }
      else
      {
         last = nTuples - 1;
      }
      int[] boundaries = new int[2];
      boundaries[0] = first;
      boundaries[1] = last;
      return boundaries;
   }

   /**
    * Returns an ObjectToStringTransform for passed locale.
    * If locale is null, returns the default (shared) ObjectToStringTransform.
    * @param locale
    * @return
    */
   public static ObjectToStringTransform getObjectToStringTransform(Locale locale)
   {
      ObjectToStringTransform objectTransform;
      if (locale != null)
      {
         objectTransform = new ObjectToStringTransform(locale);
      }
      else
      {
         objectTransform = ObjectToStringTransform.defaultInstance;
      }
      return objectTransform;
   }

   /**
    * Given the information received it returns the Excel information regarding the value and custom format if any.
    * Throws IllegalArgumentException if the received value is null or the data type is not one of the types 0 to 3.
    *
    * @param rawValue can be any valid type (not necessarily the one that is represented by the received dataType parameter:
    *                 for example, it could be a string that reprsents a date)
    * @param sasFormatName contains the original SAS format.
    * @param dataType the numeric type of this value
    * @param locale the locale used to compute the Excel value
    * @param formattedValue displayed formatted value
    * @param treatNumericCustomFormattedValuesAsText if treatNumericCustomFormattedValuesAsText it determines whether all
    *        the 'numeric' custom formatted values would need to be treated as text (without any special treatment)
    * @param proposedExcelFormat contains the Excel format proposed for the column this data item is in
    * @return the information regarding the value and a possible custom format.
    * @throws IllegalArgumentException
    */
   public static ExcelDirectives getExcelXMLNumericFormattingDirective(
         Object rawValue, String sasFormatName, int dataType, Locale locale, String formattedValue, 
         boolean treatNumericCustomFormattedValuesAsText, String proposedExcelFormat)
   {
      // A new instance per call, so that concurrent calls never share their result.
      final ExcelDirectives excelDirectives = new ExcelDirectives();
      if ((rawValue == null) ||
          ((dataType != 0) && (dataType != 1) && (dataType != 2) && (dataType != 3)))
      {
         throw new IllegalArgumentException();
      }
      // Trimmed so that padded missing markers such as " . " are still recognized.
      String sasValueString = rawValue.toString().trim();
      boolean isMissing = sasMissingValues.contains(sasValueString);
      double sasValue = Double.NaN;
      boolean treatAsText = false;
      String excelFormat = null;

      if (!isMissing)
      {
         try
         {
            // First try to convert it as an exact number, if that fails then some special processing has to be put in place
            sasValue = Double.parseDouble(sasValueString);
         }
         catch (NumberFormatException nfe)
         {
            // A non-numeric string is tried as a date/time for every type but 3. Type 3 has no
            // such fallback and becomes text at once.
            if (dataType != 3)
            {
               sasValue = FormatMappings.getSASDateTimeValue(rawValue, dataType);
               if (Double.isNaN(sasValue))
               {
                  // The data item is not numeric and should be considered as text.
                  treatAsText = true;
               }
            }
            else
            {
               treatAsText = true;
            }
         }

         // A displayed value with a format that FormatMappings does not support counts as custom
         // formatted. This check runs after parsing, so it can turn an otherwise numeric value
         // into text.
         if ((formattedValue != null) &&
             (!FormatMappings.isFormatSupported(sasFormatName, dataType)))
         {
            if (treatNumericCustomFormattedValuesAsText)
            {
               treatAsText = true;
            }
            else
            {
               // The displayed text becomes a literal Excel format, so the cell shows the
               // SAS-formatted text while keeping its numeric value.
               excelFormat = getFormattedValueAsExcelFormat(formattedValue);
            }
         }

         if (treatAsText)
         {
            excelDirectives.treatAsText = true;
         }
         else
         {
            // Type 3 values are passed through as parsed; the other types are converted with the
            // locale.
            if (dataType != 3)
            {
               excelDirectives.value = FormatMappings.getExcelValue(dataType, sasValue, locale);
            }
            else
            {
               excelDirectives.value = sasValue;
            }
            // A custom format built from the displayed value takes precedence over the column's
            // proposed format.
            excelDirectives.format = (excelFormat == null) ? proposedExcelFormat : excelFormat;
            // The formula is derived from the converted Excel value, so it must follow the value
            // assignment.
            excelDirectives.formula = FormatMappings.getExcelFormula(sasFormatName, excelDirectives.value);
         }
      }
      else
      {
         // For missing values, value, format and formula keep their init defaults.
         excelDirectives.missing = true;
      }
      return excelDirectives;
   }

   /**
    * Returns an Excel format version of passed 'custom' formatted value.
    * Every character is escaped with a backslash, so Excel shows it literally.
    *
    * @param formattedValue the formatted value to turn into an Excel format.
    */
   protected static String getFormattedValueAsExcelFormat(String formattedValue)
   {
      // Every character is prefixed with a backslash so Excel shows it literally. E.g. a"b becomes
      // \a\"\b. A null input returns null.
      String formattedValueAsExcelFormat = null;
      if (formattedValue != null)
      {
         StringBuilder sb = new StringBuilder();
         int nChars = formattedValue.length();
         for (int i = 0; i < nChars; i++)
         {
            sb.append('\\').append(formattedValue.charAt(i));
         }
         formattedValueAsExcelFormat = sb.toString();
      }
      return formattedValueAsExcelFormat;
   }

   /**
    * Returns a Map with all measures in the received result set.
    *
    * @param model a result set.
    * @param locale a locale to be used to get the correct data type for each column.
    * @return a Map with all measures in the received result set where their keys are the measures' names.
    */
   public static Map<String, DataItemExportInfo> getMeasuresInfo(ResultSetInterface model, Locale locale)
   {
      // Always returns a map, empty when the model is null or not backed by a business query.
      Map<String, DataItemExportInfo> measuresInfo = new HashMap<String, DataItemExportInfo>();
      if (model != null)
      {
         BusinessQuery businessQuery = getBusinessQuery(model);
         if (businessQuery != null)
         {
            // Axes are visited in this listed order, but only as many as the metadata reports.
            int axisIndexes[] = new int[]
            {
               0, 1, 2, 3, 4, -1
            };
            int axisCount = axisIndexes.length;

            boolean isRolap = isRolap(model);

            // Only assigned in the relational case; getFormat ignores it otherwise.
            DataItem dataItem = null;

            try
            {
               ResultSetMetadataInterface metadata = model.getResultSetMetadata();
               if (metadata == null)
               {
                  throw new UncheckedException("metadata is null.");
               }
               AxisInterface[] axes = metadata.getAxes(0, -1);
               if (axes == null)
               {
                  throw new UncheckedException("axes is null.");
               }
               axisCount = axes.length;

               AxisInterface axis;
               TupleInterface[] tuples;
               int level;
               TupleElementInterface tupleElement;
               TupleElementInterface[] tupleElements;
               String formatName;
               String measureName;
               DataItemExportInfo measureInfo;
               int maxTupleDepth;
               int elementsCount;
               int elementIndex;
               for (int i=0; i<axisCount; i++)
               {
                  axis = metadata.getAxis(axisIndexes[i]);
                  if (axis != null)
                  {
                     tuples = axis.getTuples(0, -1); 
                     if (tuples != null)
                     {
                        maxTupleDepth = OLAPUtil.getMaximumTupleDepth(tuples);
                        for (level=0; level<maxTupleDepth; level++)
                        {
                           tupleElements = OLAPUtil.getTupleElementsForLevel(level, tuples, false, -1);
                           if (tupleElements != null)
                           {
                              elementsCount = tupleElements.length;
                              for (elementIndex=0; elementIndex<elementsCount; elementIndex++)
                              {
                                 tupleElement = tupleElements[elementIndex];
                                 if ((tupleElement != null) && 
                                     (tupleElement.getType() == TupleElementType.MEASURE))
                                 {
                                    measureName = tupleElement.getName();
                                    // The first occurrence of a measure name wins; later tuple
                                    // elements with the same name are skipped.
                                    if ((measureName != null) && 
                                        (!measuresInfo.containsKey(measureName)))
                                    {
                                       measureInfo = new DataItemExportInfo();
                                       if (isRolap)
                                       {
                                          dataItem = OLAPCellRendererManager.findDataItem(businessQuery, tupleElement);
                                       }
                                       // When no format is found, format stays null and the data
                                       // type and Excel format are resolved from a null format.
                                       formatName = getFormat(businessQuery, tupleElement, dataItem, isRolap);
                                       if (formatName != null)
                                       {
                                          measureInfo.format = formatName;
                                       }
                                       // Measures are always resolved as Double, whatever their
                                       // actual values are.
                                       measureInfo.dataType = FormatMappings.getDataType(locale, Double.class, measureInfo.format);
                                       measureInfo.excelFormat = FormatMappings.getExcelFormat(measureInfo.format, measureInfo.dataType, locale);
                                       measuresInfo.put(measureName, measureInfo);
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
            catch (OLAPException oe)
            {
               // OLAP failures are rethrown unchecked, so callers get no partial map.
               throw new UncheckedException(oe, null);
            }
         }
      }
      return measuresInfo;
   }

   /**
    * Null when the model does not provide a business query.
    */
   protected static BusinessQuery getBusinessQuery(ResultSetInterface model)
   {
      BusinessQuery businessQuery = null;
      if ((model != null) && (model instanceof BusinessQueryProviderInterface))
      {
         businessQuery = ((BusinessQueryProviderInterface)model).getBusinessQuery();
      }
      return businessQuery;
   }

   /**
    * Relational models take the format from the matched data item. Other models look it up through
    * the adapter with the tuple element. Null when neither path yields one.
    */
   protected static String getFormat(BusinessQuery businessQuery,
                                     TupleElementInterface tupleElement,
                                     DataItem di,
                                     boolean isRolap)
   {
      String format = null;
      if (isRolap)
      {
         if (di != null)
         {
            format = di.getFormat();
         }
      }

      else if ((businessQuery != null) && (tupleElement != null))
      {
         try
         {
            format = BusinessQueryToOLAPDataSetAdapter.getFormat(businessQuery, tupleElement);
         }
         catch (OLAPException oe)
         {
            throw new UncheckedException(oe, null);
         }
      }
      return format;
   }

   /**
    * True only when the business model's structure reports itself as relational; any null along
    * the chain gives false.
    */
   protected static boolean isRolap(ResultSetInterface model)
   {
      boolean rolap = false;
      if (model instanceof BusinessQueryProviderInterface)
      {
         BusinessQuery businessQuery = ((BusinessQueryProviderInterface)model).getBusinessQuery();
         if (businessQuery != null)
         {
            BusinessModel businessModel = businessQuery.getBusinessModel();
            if (businessModel != null)
            {
               StructureOfData structure = businessModel.getStructure();
               if ((structure != null) && (structure.isRelational()))
               {
                  rolap = true;
               }
            }
         }
      }
      return rolap;
   }

   /**
    * Returns the name of the measure in the received axis for the received tuple index.
    *
    * @param axis the axis to get the measure name from.
    * @param tupleIndex the tuple's index to get the measure name from.
    * @return the name of the measure in the received axis for the received tuple index.
    */
   public static String getMeasureName(AxisInterface axis, int tupleIndex)
   {
      // Null for a null axis or a negative index.
      String measureName = null;
      if ((axis != null) && (tupleIndex >= 0))
      {
         TupleInterface tuple;
         TupleElementInterface[] elements;
         try
         {
           tuple = axis.getTuple(tupleIndex);
           elements = tuple.getElements(0, -1);
         }
         catch (OLAPException oe)
         {
            throw new UncheckedException(oe, null);
         }
         if (elements != null)
         {
            measureName = getMeasureName(elements);
         }
      }
      return measureName;
   }

   /**
    * Returns the name of the measure for the received tuple elements, null if not found.
    */   
   protected static String getMeasureName(TupleElementInterface[] elements)
   {
      // There is no break, so with several measure elements the name of the last one is returned.
      String measureName = null;
      if (elements != null)
      {
         for (TupleElementInterface element : elements)
         {
            if (element != null)
            {
               try
               {
                  if (element.getType() == TupleElementType.MEASURE)
                  {
                     measureName = element.getName();
                  }
               }
               catch (OLAPException oe)
               {
                  throw new UncheckedException(oe, null);
               }
            }
         }
      }
      return measureName;
   }

   /**
    * Returns the data locale of the business model behind the passed result set.
    * In case of not being able to get the locale, null is returned.
    *
    * @param model a result set.
    * @return the locale of the passed result set, null if not found.
    */
   public static Locale getDataLocale(ResultSetInterface model)
   {
      Locale locale = null;
      if (model instanceof BusinessQueryProviderInterface)
      {
         BusinessQuery bq = ((BusinessQueryProviderInterface)model).getBusinessQuery();
         if (bq != null)
         {
            BusinessModel bm = bq.getBusinessModel();
            if (bm != null)
            {
               locale = bm.getDataLocale();
            }
         }
      }
      return locale;
   }

    /**
    * Returns an Excel-like reference for the received rowIndex and columnIndex.
    * The starting indexes are 0 based. For example, if the received indexes are 0 and 0 then the
    * reference will be 'A1'. If the received indexes are 1 and 4, then the reference will be 'E2'.
    * @param rowIndex
    * @param columnIndex
    * @return an Excel-like reference for the received rowIndex and columnIndex.
    */
   public static String getCellReference(int rowIndex, int columnIndex)
   {
      // Excel rows are 1-based while columnIndex goes straight to POI's 0-based conversion: column
      // 0 is "A", 25 is "Z" and 26 is "AA". The buffer is local, so concurrent calls don't mix.
      final StringBuilder sb = new StringBuilder(32);
      sb.append(CellReference.convertNumToColString(columnIndex));
      sb.append(rowIndex + 1);
      return sb.toString();
   }

   /**
    * Returns a Map with all columns in the received model.
    *
    * @param model a table model.
    * @param columns the columns indexes to get the information from.
    * @param locale a locale used to resolve the data type and Excel format of each column.
    * @return a Map with all columns in the received model. Their keys are the columns' indexes.
    */
   public static Map<Integer, DataItemExportInfo> getColumnsInfo(TableModel model, int[] columns, Locale locale)
   {
      // Only models implementing FormattedInterface produce entries. Keys are the column indexes
      // passed in, not positions in the array.
      Map<Integer, DataItemExportInfo> columnsInfo = new HashMap<Integer, DataItemExportInfo>();
      if ((model != null) && (columns != null))
      {
         for (int columnIndex : columns)
         {
            DataItemExportInfo columnInfo = null;
            if (model instanceof FormattedInterface)
            {
               columnInfo = new DataItemExportInfo();
               // A trailing dot is added so the format name has the same form FormatMappings
               // receives elsewhere.
               columnInfo.format = addTrailingDot(((FormattedInterface)model).getFormat(columnIndex));
               columnInfo.dataType = FormatMappings.getDataType(locale, ((FormattedInterface)model).getUnformattedColumnClass(columnIndex), columnInfo.format);
            }
            if (model instanceof BusinessQueryToTableModelAdapter)
            {
               columnInfo.exportAsTextIfCustomFormatted = isToExportAsTextIfCustomFormatted(((BusinessQueryToTableModelAdapter)model).getDataItem(columnIndex));
            }
            if (columnInfo != null)
            {
               // columns have (or should have) just one data type
               columnInfo.excelFormat = FormatMappings.getExcelFormat(columnInfo.format, columnInfo.dataType, locale);
               columnsInfo.put(columnIndex, columnInfo);
            }
         }
      }
      return columnsInfo;
   }

   /**
    * Appends a dot to the format name if it does not contain one.
    */
   protected static String addTrailingDot(String formatName)
   {
      // E.g. "COMMA10" becomes "COMMA10.", while "COMMA10.2" and null are returned unchanged.
      if ((formatName != null) && (!formatName.contains(".")))
      {
         formatName = formatName + ".";
      }
      return formatName;
   }

   // True for column-structured, non-aggregate data items whose expression type
   // (ignoring forced formatting) is not 4, 5 or 6.
   protected static boolean isToExportAsTextIfCustomFormatted(DataItem dataItem)
   {
      boolean toExportAsTextIfCustomFormatted = false;

      if ((dataItem != null) &&
          StructureOfDataItem.STRUCTURE_COLUMN.equals(dataItem.getStructure()) &&
          !DataItemActionType.USAGE_AGGREGATE.equals(dataItem.getUsage()))
      {
         int expressionType = dataItem.getExpressionTypeIgnoringFormattingForced();
         if ((expressionType != 4) &&
             (expressionType != 5) &&
             (expressionType != 6))
         {
            toExportAsTextIfCustomFormatted = true;
         }
      }
      return toExportAsTextIfCustomFormatted;
   }

   /**
    * The target is truncated and overwritten with the full source content. IO failures are
    * rethrown unchecked.
    */
   public static void fileCopy(String source, String target)
   {
      try
      {
         // Both channels are closed, also when the target cannot be opened or the transfer fails.
         try (FileChannel in = (new FileInputStream(source)).getChannel(); FileChannel out = (new FileOutputStream(target)).getChannel())
         {
            in.transferTo(0, in.size(), out);
         }
      }
      catch (FileNotFoundException fnfe)
      {
         throw new UncheckedException(fnfe, null);
      }
      catch (IOException ioe)
      {
         throw new UncheckedException(ioe, null);
      }
   }

   /**
    * Validates passed cell style index for the received workbook.
    * An index is valid if it is non negative and it refers to a cell style in the
    * collection of cell styles of passed workbook.
    * If passed index is not valid, INVALID_STYLE_INDEX is returned.
    * @param wb the workbook to validate.
    * @param styleIndex the style index to validate for the received workbook.
    * @return styleIndex if valid (exists a cell style with such index in the workbook), otherwise, INVALID_STYLE_INDEX.
    */
   public static int validateStyleIndex(Workbook wb, int styleIndex)
   {      
      // A null workbook, a negative index or an unknown index all log a warning and yield
      // INVALID_STYLE_INDEX.
      int validatedStyleIndex = INVALID_STYLE_INDEX;
      if ((wb != null) && (styleIndex >= 0))
      {
         if (isStyleInWorkbook(wb, styleIndex))
         {
            validatedStyleIndex = styleIndex;
         }
         else
         {
            String message = "Returning INVALID_STYLE_INDEX because the received styleIndex does not refer to an existing cell style in the workbook.";
            logger.log(Level.WARN, message);
         }
      }
      else
      {
         String message = "Returning INVALID_STYLE_INDEX because either the received workbook is null or the received styleIndex is negative.";
         logger.log(Level.WARN, message);
      }
      return validatedStyleIndex;
   }

   /**
    * Matches on each style's own index rather than its position, scanning every style until the
    * first hit.
    */
   protected static boolean isStyleInWorkbook(Workbook wb, int styleIndex)
   {
      boolean found = false;
      if ((wb != null) && (styleIndex >= 0))
      {
         CellStyle style;
         short cellStylesCount = wb.getNumCellStyles();
         for (short i=0; i<cellStylesCount; i++)
         {
            style = wb.getCellStyleAt(i);
            if (style.getIndex() == styleIndex)
            {
               found = true;
               break;
            }
         }
      }
      return found;
   }

   /**
    * Return true if the received string represents a missing valuee; otherwise, false.
    *
    * @param sasValueString the string to determine if it represents a missing value.
    */
   public static boolean isMissingValue(String sasValueString)
   {
      return sasMissingValues.contains(sasValueString);
   }

   // Copies every entry of zipfile to out; the given entry is rewritten with the
   // content of tmpfile injected in place of its empty sheetData element.
   public static void substitute(File zipfile, File tmpfile, 
                                 String entry, OutputStream out
                                ) throws IOException
   {
      // Only entry names are carried over to the new archive. The replaced entry is written last,
      // after all other entries, and read from the original archive.
      // The archive and the streamed sheet data are closed on every path; closing the archive also
      // closes the entry streams read from it.
      try (ZipFile zip = new ZipFile(zipfile))
      {
         ZipOutputStream zos = new ZipOutputStream(out);

         Enumeration<? extends ZipEntry> en = zip.entries();
         while (en.hasMoreElements())
         {
             ZipEntry ze = en.nextElement();
             if (!ze.getName().equals(entry))
             {
                 zos.putNextEntry(new ZipEntry(ze.getName()));
                 InputStream is = zip.getInputStream(ze);
                 copyStream(is, zos);
                 is.close();
             }
         }
         // Every other entry has been copied at this point, so the rewritten entry is always the
         // last one in the output.
         zos.putNextEntry(new ZipEntry(entry));
         try (InputStream is = new FileInputStream(tmpfile))
         {
            InputStream poiSheet = zip.getInputStream(zip.getEntry(entry));
            copyStreamAndInjectWorksheet(poiSheet, zos, is);
            poiSheet.close();
         }

         // Closing the zip stream also closes out, so the caller cannot keep writing to it.
         zos.close();
      }
   }

   /**
    * Copies until end of stream in 1 KB chunks; neither stream is closed here.
    */
   public static void copyStream(InputStream in, OutputStream out)
      throws IOException
   {
      byte[] chunk = new byte[1024];
      int count;
      while ((count = in.read(chunk)) >=0 )
      {
        out.write(chunk,0,count);
      }
   }   

   // Copies the UTF-8 text of in to out, replacing the first empty
   // <sheetData/> element with the content of worksheetData.
   private static void copyStreamAndInjectWorksheet(InputStream in, OutputStream out,
                                                  InputStream worksheetData) throws IOException
   {
      InputStreamReader inReader = new InputStreamReader(in, "UTF-8");
      Writer outWriter = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
      int c;
      int pos = 0;
      String s = "<sheetData/>";
      int n = s.length();
      // Recognizes the marker one character at a time. Because '<' occurs only at its start, a
      // mismatch can restart at position 1 (on '<') or 0 without backtracking. The matched prefix
      // is written back whenever the match breaks.
      while ((c = inReader.read()) != -1) 
      {
          if (c != s.charAt(pos))
          {
              if (pos > 0)
              {
                  outWriter.write(s, 0, pos);
              }

              if (c == s.charAt(0))
              {
                 pos = 1;
              }
              else
              {
                  outWriter.write(c);
                  pos = 0;
              }
          }
          else
          {
              if (++pos == n)
              {
                 // The marker itself is never written, so worksheetData must supply the complete
                 // sheetData element. Only the first occurrence is replaced.
                 break;
              }
          }
      }

      // The buffered writer must be flushed before raw bytes go to out directly; otherwise the
      // injected data would land ahead of pending text.
      outWriter.flush();
      // The injected data is copied as raw bytes without re-encoding. If no marker was found, it
      // is appended after the whole sheet.
      copyStream(worksheetData, out);
      while ((c = inReader.read()) != -1)
      {
         outWriter.write(c);     
      }
      // Only flushed, not closed, so the underlying zip stream stays open for the caller.
      outWriter.flush();
   }

   /**
    * Uses the response's character encoding, or the platform default when it reports none. A null
    * response returns null.
    */
   public static Writer createOutputStreamWriter(ServletResponse response)
   {
      Writer writer = null;
      try
      {
         if (response != null)
         {
            ServletOutputStream out = response.getOutputStream();
            String charset = response.getCharacterEncoding();
            writer = (charset == null) ? new BufferedWriter(new OutputStreamWriter(out)) 
                                       : new BufferedWriter(new OutputStreamWriter(out, charset));
         }
         return writer;
      }
      catch (IOException ioe)
      {
         throw new UncheckedException(ioe, null);
      }
   }

   public static final int REVERSED_BOM_FOR_NON_HTML_EXPORT_TO_EXCEL = 0xFEFF;
}
