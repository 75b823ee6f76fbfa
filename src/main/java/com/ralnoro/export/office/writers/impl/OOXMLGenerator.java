package com.ralnoro.export.office.writers.impl;

import com.ralnoro.export.office.ExportUtil;
import com.ralnoro.text.Message;

import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Helper class for generating DataCell contents in Excel. Some of the String
 * constants in this class represent general xlsx (OOXML) structure (e.g.,
 * sheetData, row) and some represent cell-level attributes (e.g., cell data
 * types like string vs number).
 * 
 * 
 */
public class OOXMLGenerator {

    /*
     * General structure-related String constants
     */
    public static final String BEGIN_SHEETDATA = "<sheetData>";
    public static final String END_SHEETDATA = "</sheetData>";
    public static final String END_ROW = "</row>";

    /*
     * Cell-related String constants
     */
    public static final String END_CELL = "</c>";
    public static final String BEGIN_VALUE = "<v>";
    public static final String END_VALUE = "</v>";
    public static final String BEGIN_TEXT = "<t>";
    public static final String END_TEXT = "</t>";
    public static final String BEGIN_IS = "<is>";
    public static final String END_IS = "</is>";
    public static final String BEGIN_FORMULA = "<f>";
    public static final String END_FORMULA = "</f>";

    /*
     * Building blocks for row and cell elements and their attributes
     */
    public static final String BEGIN_ROW = "<row ";
    public static final String QUOTE = "\"";
    public static final String END_TAG = ">";
    public static final String ROW_REF = "r=";
    public static final String BEGIN_CELL = "<c ";
    public static final String SPACE = " ";
    public static final String DATA_TYPE_REF = "t=";
    public static final String NUM_DATA_TYPE = "n";
    public static final String STYLE_REF = "s=";
    public static final String INLINE_STRING_DATA_TYPE = "inlineStr";

    // Logger
    static final Logger logger = Logger.getLogger(OOXMLGenerator.class.getName());

    // Resource bundle
    static final ResourceBundle bundle = ResourceBundle.getBundle(
            "com.ralnoro.export.office.Resources", Locale.getDefault());
    /**
     * Prefix for this class's resource keys, as in "OOXMLGenerator.negativeStyleIndex.txt".
     */
    public static final String RB_KEY = "OOXMLGenerator.";


    /**
     * Returns the row definition for the specified row number.
     * 
     * @param rowIndex
     *            - the zero-based row number
     * @return the row definition as a String
     */
    public static String getBeginRow(int rowIndex) {

        // A negative index throws rather than emitting an invalid row element.
        if (rowIndex >= 0) {

            // OOXML row numbers are one-based, so rowIndex 0 yields <row r="1">. The caller closes
            // the row with END_ROW.
            StringBuffer text = new StringBuffer(BEGIN_ROW).append(ROW_REF)
                    .append(QUOTE).append(rowIndex + 1).append(QUOTE)
                    .append(END_TAG);

            return text.toString();
        } else {

            throw new IllegalArgumentException(
                    "Argument must be greater than or equal to zero.");
        }
    }

    /**
     * Returns a String containing a cell with a styleIndex applied to it.
     * 
     * @param cellValue
     *            - the value contained in the cell
     * @param rowIndex
     *            - the zero-based ref of the cellValue's row
     * @param columnIndex
     *            - the zero-based ref of the cellValue's column
     * @param styleIndex
     *            - the zero-based ref of the cell style.
     * @return A cell String with a styleIndex applied to it.
     */
    public static String getNumericCell(double cellValue, int rowIndex,
            int columnIndex, int styleIndex) {

        if (rowIndex >= 0 && columnIndex >= 0) {

            String ref = ExportUtil
                    .getCellReference(rowIndex, columnIndex);

            // With style 3 and value 2.5 this produces <c r="REF" t="n" s="3"><v>2.5</v></c>.
            StringBuffer text = new StringBuffer(getCellStatement(ref,
                    NUM_DATA_TYPE, styleIndex));

            // The value uses Double's string form, so 1e10 is written as 1.0E10.
            text.append(BEGIN_VALUE).append(cellValue).append(END_VALUE)
                    .append(END_CELL);

            return text.toString();
        } else {

            throw new IllegalArgumentException(
                    "Arguments 'rowIndex' and 'columnIndex' must be greater than or equal to zero.");
        }
    }

    /**
     * Returns an inline-string mode cell element, containing a cell reference
     * that identifies it position, the cellValue string.
     * 
     * @param text
     *            - the value contained in the cell
     * @param rowNum
     *            - the zero-based ref of the cellValue's row
     * @param colNum
     *            - the zero-based ref of the cellValue's column
     * @return A cell String that contains the value, plus a ref to
     *         its zero-based row number/column number coordinates.
     */
    public static String getInlineTextCell(String text, int rowNum, int colNum) {

        // -1 omits the s attribute and logs a warning.
        return getInlineTextCell(text, rowNum, colNum, -1);
    }

    /**
     * Returns an inline-string mode cell element, containing a cell reference
     * that identifies it position, the cellValue string, and a styleIndex
     * applied to it.
     * 
     * @param text
     *            - the value contained in the cell
     * @param rowNum
     *            - the zero-based ref of the cellValue's row
     * @param colNum
     *            - the zero-based ref of the cellValue's column
     * @param styleIndex
     *            - the zero-based ref of the cell style.
     * @return A cell String that contains the value, plus a ref to
     *         its zero-based row number/column number coordinates.
     */
    public static String getInlineTextCell(String text, int rowNum, int colNum,
            int styleIndex) {

        // Empty text is accepted; only null text or a negative index throws.
        if (text != null && rowNum >= 0 && colNum >= 0) {

            String ref = ExportUtil.getCellReference(
                    rowNum, colNum);

            StringBuffer sb = new StringBuffer(getCellStatement(ref,
                    INLINE_STRING_DATA_TYPE, styleIndex));

            // The inline string keeps the text inside the cell through <is><t>, so no
            // shared-string entry is needed. The text is XML-escaped, so a<b becomes a&lt;b.
            sb.append(BEGIN_IS).append(BEGIN_TEXT)
                    .append(StringEscapeUtils.escapeXml(text)).append(END_TEXT)
                    .append(END_IS).append(END_CELL);

            return sb.toString();
        } else {

            throw new IllegalArgumentException("value: " + text
                    + " - rowIndex: " + rowNum + " - colIndex: " + colNum
                    + " - styleIndex" + styleIndex);
        }
    }

    /**
     * Returns a cell element, containing an Excel formula string, and a cell
     * reference that identifies its position. The leading "=" sign is
     * optional, i.e., both "=sum(2,2)" and "sum(2,2)" will parse as correct
     * cell definitions.
     * 
     * @param text
     *            - the value (formula) contained in the cell
     * @param rowNum
     *            - the zero-based row number (Excel zero-based range)
     * @param colNum
     *            - the zero-based column number
     * @return A cell String that contains the formula string, plus a ref to its
     *         zero-based row number/column number coordinates.
     */
    public static String getFormulaCell(String text, int rowNum, int colNum) {

        // -1 omits the s attribute and logs a warning.
        return getFormulaCell(text, rowNum, colNum, -1);
    }

    /**
     * Returns a cell element, containing an Excel formula string, and a cell
     * reference that identifies its position. The leading "=" sign is
     * optional, i.e., both "=sum(2,2)" and "sum(2,2)" will parse as correct
     * cell definitions.
     * 
     * @param text
     *            - the value (formula) contained in the cell
     * @param rowNum
     *            - the zero-based row number (Excel zero-based range)
     * @param colNum
     *            - the zero-based column number
     * @param styleIndex
     *            - the styleIndex attribute applied to the cell
     * @return A cell String that contains the formula string, plus a ref to its
     *         zero-based row number/column number coordinates.
     */
    public static String getFormulaCell(String text, int rowNum, int colNum,
            int styleIndex) {

        if (text != null && rowNum >= 0 && colNum >= 0) {

            String ref = ExportUtil.getCellReference(
                    rowNum, colNum);
            // Formula cells carry no t attribute, so getCellStatement skips it.
            String dataTypeRef = null;

            StringBuffer sb = new StringBuffer(getCellStatement(ref,
                    dataTypeRef, styleIndex));

            // Only the first '=' is removed, so "==1" becomes "=1". The '=' character has no
            // special meaning in replaceFirst's regex.
            if (text.startsWith("=")) {
                text = text.replaceFirst("=", "");
            }

            sb.append(BEGIN_FORMULA);
            // Escaping keeps comparisons in the formula valid XML, so A1<B1 becomes A1&lt;B1.
            sb.append(StringEscapeUtils.escapeXml(text));
            sb.append(END_FORMULA).append(END_CELL);

            return sb.toString();
        } else {

            throw new IllegalArgumentException(Message.format(bundle,
                    "SASExportOffice.nullOrNegativeArgument.fmt.txt",
                    text, rowNum, colNum));
        }
    }

    /**
     * Builds the opening tag <c r="ref" t="type" s="n">. The t and s attributes are optional and
     * always appear in that order.
     */
    private static String getCellStatement(String ref, String dataType,
            int styleIndex) {

        StringBuilder sb = new StringBuilder(BEGIN_CELL).append(ROW_REF)
                .append(QUOTE).append(ref).append(QUOTE);
        if (dataType != null)
            sb.append(SPACE).append(DATA_TYPE_REF).append(QUOTE)
                    .append(dataType).append(QUOTE);
        // 0 is a valid index and is written as s="0"; only negative values are omitted, with a
        // warning.
        if (styleIndex >= 0)
            sb.append(getStyleReference(styleIndex));
        else {
            // We'll use Excel 2010 default by omitting this i.e. s="0" attr
            logger.log(
                    Level.WARN,
                    bundle.getString(RB_KEY + "negativeStyleIndex" + ".txt"));
        }
        sb.append(END_TAG);

        return sb.toString();
    }

    private static String getStyleReference(int styleIndex) {

        // The leading space separates this attribute from the one before it.
        return new StringBuffer(SPACE).append(STYLE_REF).append(QUOTE)
                .append(styleIndex).append(QUOTE).toString();
    }
}
