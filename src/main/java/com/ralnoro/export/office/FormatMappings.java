package com.ralnoro.export.office;

import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;
import java.time.temporal.TemporalQueries;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps SAS formats and values to Excel terms.
 * <p>Data types: 0 date, 1 time, 2 datetime, 3 plain number; -1 means neither a number nor a
 * date, written as text. SAS values count from 1960-01-01: a date is days since then, a datetime
 * seconds since 1960-01-01T00:00 and a time seconds since midnight.</p>
 * <p>A format name is letters (a leading $ allowed), an optional width, a dot and optional
 * decimals, in any case, with or without the trailing dot: DOLLAR12.2, DATE9., comma10. The
 * Locale parameters are taken as the callers pass them; nothing here depends on them.</p>
 */
public class FormatMappings
{
   private static final int NOT_NUMERIC = -1;
   private static final int DATE = 0;
   private static final int TIME = 1;
   private static final int DATETIME = 2;
   private static final int NUMBER = 3;

   // Excel's serial number (1900 date system) of 1960-01-01.
   private static final double EXCEL_SERIAL_OF_1960 = 21916;
   private static final double SECONDS_PER_DAY = 86400;
   private static final LocalDate SAS_EPOCH = LocalDate.of(1960, 1, 1);

   private static final Pattern FORMAT_NAME = Pattern.compile("(\\$?[A-Za-z]*)(\\d*)(?:\\.(\\d*))?");
   // ISO/JDBC forms: 2020-01-31, 13:45:00 and 2020-01-31 13:45:00.
   private static final DateTimeFormatter ISO_FORM = DateTimeFormatter.ofPattern("[yyyy-MM-dd][ ][HH:mm:ss]");
   // The format taken by each data type (by index) when it has no supported format of its own.
   private static final String[] DEFAULT_FORMATS = {"DATE9.", "TIME8.", "DATETIME18.", "BEST."};

   /**
    * The known format names, with their data type and Excel format. Number formats get the
    * format's decimals appended; QTR, YYQ and WEEKDAY are shown through a formula instead.
    */
   private enum SASFormat
   {
      BEST(NUMBER, "General"), F(NUMBER, "0"), COMMA(NUMBER, "#,##0"), DOLLAR(NUMBER, "$#,##0"),
      PERCENT(NUMBER, "0"), E(NUMBER, "0"), Z(NUMBER, "0"),
      DATE(FormatMappings.DATE, "ddmmmyyyy"), MMDDYY(FormatMappings.DATE, "mm/dd/yyyy"),
      DDMMYY(FormatMappings.DATE, "dd/mm/yyyy"), YYMMDD(FormatMappings.DATE, "yyyy-mm-dd"),
      MONYY(FormatMappings.DATE, "mmmyyyy"), YEAR(FormatMappings.DATE, "yyyy"),
      WORDDATE(FormatMappings.DATE, "mmmm d, yyyy"), WEEKDATE(FormatMappings.DATE, "dddd, mmmm d, yyyy"),
      QTR(FormatMappings.DATE, "General"), YYQ(FormatMappings.DATE, "General"),
      WEEKDAY(FormatMappings.DATE, "General"),
      TIME(FormatMappings.TIME, "h:mm:ss"), HHMM(FormatMappings.TIME, "h:mm"),
      DATETIME(FormatMappings.DATETIME, "ddmmmyyyy:hh:mm:ss");

      final int dataType;
      final String excelFormat;

      SASFormat(int dataType, String excelFormat)
      {
         this.dataType = dataType;
         this.excelFormat = excelFormat;
      }
   }

   /**
    * A known format name with its width and decimals (0 when absent).
    */
   private static class ParsedFormat
   {
      SASFormat name;
      int width;
      int decimals;
   }

   /**
    * Returns the data type of a column or measure: a known format name decides; otherwise the
    * value class: Timestamp 2, Time 1, Date 0, Number 3. Text and $ formats give -1.
    */
   public static int getDataType(Locale locale, Class<?> valueClass, String format)
   {
      ParsedFormat parsed = parse(format);
      if (parsed != null)
      {
         return parsed.name.dataType;
      }
      if ((valueClass == null) || ((format != null) && format.startsWith("$")))
      {
         return NOT_NUMERIC;
      }
      if (Timestamp.class.isAssignableFrom(valueClass))
      {
         return DATETIME;
      }
      if (Time.class.isAssignableFrom(valueClass))
      {
         return TIME;
      }
      if (Date.class.isAssignableFrom(valueClass))
      {
         return DATE;
      }
      return Number.class.isAssignableFrom(valueClass) ? NUMBER : NOT_NUMERIC;
   }

   /**
    * True for no format, and for a known format name of the given data type.
    */
   public static boolean isFormatSupported(String format, int dataType)
   {
      ParsedFormat parsed = parse(format);
      return (format == null) || ((parsed != null) && (parsed.name.dataType == dataType));
   }

   /**
    * Returns the Excel number format of a supported format, or, for no or another format, the
    * default of the data type; null for -1.
    */
   public static String getExcelFormat(String format, int dataType, Locale locale)
   {
      if ((dataType < DATE) || (dataType > NUMBER))
      {
         return null;
      }
      ParsedFormat parsed = parse(format);
      if ((parsed == null) || (parsed.name.dataType != dataType))
      {
         parsed = parse(DEFAULT_FORMATS[dataType]);
      }
      String fraction = (parsed.decimals > 0) ? "." + "0".repeat(parsed.decimals) : "";
      switch (parsed.name)
      {
         case F:
         case COMMA:
         case DOLLAR:
            return parsed.name.excelFormat + fraction;
         case PERCENT:
            return "0" + fraction + "%";
         case E:
            return "0" + fraction + "E+00";
         case Z:
            // The width counts the decimals and their point.
            int integerDigits = (parsed.decimals > 0) ? parsed.width - parsed.decimals - 1 : parsed.width;
            return "0".repeat(Math.max(1, integerDigits)) + fraction;
         case DATE:
            return ((parsed.width > 0) && (parsed.width < 9)) ? "ddmmmyy" : parsed.name.excelFormat;
         default:
            return parsed.name.excelFormat;
      }
   }

   /**
    * Returns the SAS value of a date, time or datetime given as a java.util.Date (by its local
    * fields) or as a String in ISO/JDBC form; NaN for anything else or a type that is not 0-2.
    */
   public static double getSASDateTimeValue(Object rawValue, int dataType)
   {
      LocalDate date = null;
      LocalTime time = null;
      if (rawValue instanceof Date)
      {
         // Timestamp reads the local fields of any Date, java.sql.Date and Time included.
         LocalDateTime dateTime = new Timestamp(((Date) rawValue).getTime()).toLocalDateTime();
         date = dateTime.toLocalDate();
         time = dateTime.toLocalTime();
      }
      else if (rawValue instanceof String)
      {
         try
         {
            TemporalAccessor parsed = ISO_FORM.parse(((String) rawValue).trim());
            date = parsed.query(TemporalQueries.localDate());
            time = parsed.query(TemporalQueries.localTime());
         }
         catch (DateTimeParseException e)
         {
            return Double.NaN;
         }
      }
      double days = (date == null) ? Double.NaN : date.toEpochDay() - SAS_EPOCH.toEpochDay();
      double seconds = (time == null) ? 0 : time.toNanoOfDay() / 1e9;
      switch (dataType)
      {
         case DATE:
            return days;
         case TIME:
            return (time == null) ? Double.NaN : seconds;
         case DATETIME:
            return days * SECONDS_PER_DAY + seconds;
         default:
            return Double.NaN;
      }
   }

   /**
    * Turns a SAS value of the given data type into its Excel value (1900 date system).
    */
   public static double getExcelValue(int dataType, double value, Locale locale)
   {
      switch (dataType)
      {
         case DATE:
            return value + EXCEL_SERIAL_OF_1960;
         case TIME:
            return value / SECONDS_PER_DAY;
         case DATETIME:
            return value / SECONDS_PER_DAY + EXCEL_SERIAL_OF_1960;
         default:
            return value;
      }
   }

   /**
    * Returns a formula over the Excel value for the formats that no Excel number format can show
    * (QTR, YYQ, WEEKDAY); null for every other format.
    */
   public static String getExcelFormula(String format, double excelValue)
   {
      ParsedFormat parsed = parse(format);
      if (parsed == null)
      {
         return null;
      }
      String value = (excelValue == Math.rint(excelValue)) ? String.valueOf((long) excelValue) : String.valueOf(excelValue);
      String quarter = "ROUNDUP(MONTH(" + value + ")/3,0)";
      switch (parsed.name)
      {
         case QTR:
            return quarter;
         case YYQ:
            return "YEAR(" + value + ")&\"Q\"&" + quarter;
         case WEEKDAY:
            return "WEEKDAY(" + value + ")";
         default:
            return null;
      }
   }

   /**
    * Null for a null, malformed or unknown format name; a bare width.decimals is F.
    */
   private static ParsedFormat parse(String format)
   {
      Matcher matcher = (format == null) ? null : FORMAT_NAME.matcher(format.trim());
      if ((matcher == null) || !matcher.matches())
      {
         return null;
      }
      String name = matcher.group(1).toUpperCase(Locale.ROOT);
      ParsedFormat parsed = new ParsedFormat();
      for (SASFormat known : SASFormat.values())
      {
         if (known.name().equals(name.isEmpty() ? "F" : name))
         {
            parsed.name = known;
         }
      }
      if ((parsed.name == null) || (name.isEmpty() && matcher.group(2).isEmpty()))
      {
         return null;
      }
      parsed.width = matcher.group(2).isEmpty() ? 0 : Integer.parseInt(matcher.group(2));
      parsed.decimals = (matcher.group(3) == null || matcher.group(3).isEmpty()) ? 0 : Integer.parseInt(matcher.group(3));
      return parsed;
   }

}
