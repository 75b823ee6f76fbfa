package com.ralnoro.export.office.styles.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static registry of created style indices, keyed first by the workbook's hashCode as a String and
 * then by the trimmed style name. It is shared by all workbooks in the JVM, and entries stay until
 * removeStyleRecords is called.
 */
public class Excel2010BuiltInCellStylesHelper {

    private Excel2010BuiltInCellStylesHelper() {
    }

    // <WorkbookHashCode, <StyleName, StyleIndex>>, concurrent since exports on several threads
    // record and remove their workbooks' styles at the same time
    private static Map<String, Map<String, Short>> definedStyles = new ConcurrentHashMap<String, Map<String, Short>>();

    /**
     * Get the style index for the style identified by its name. Note that this
     * method is tied to the workbook that was passed to
     * {@link #recordStyle(int, String, short)} and similarly created. If the
     * workbook is unknown then this method will return -1.
     * 
     * @param workbookHashCode
     *            The workbook hashCode() from where the given style should be
     *            retrieved
     * @param styleName
     *            The style name
     * @return The recorded style index, or -1 if none was recorded.
     */
    public static short getStyleIndex(int workbookHashCode, String styleName) {

        short styleIndex = -1;

        if (styleName != null) {

            // The key is the decimal form of the hash, for example -42 becomes "-42". All three
            // methods must convert the same way.
            String hashCode = String.valueOf(workbookHashCode);
            if (definedStyles.containsKey(hashCode)) {
                Map<String, Short> stylesByName = definedStyles.get(hashCode);
                // Names are trimmed on both lookup and record, so " HEADING_1 " and "HEADING_1"
                // match.
                if (stylesByName.containsKey(styleName.trim()))
                    styleIndex = stylesByName.get(styleName.trim()).shortValue();
            }
        }

        return styleIndex;
    }

    /**
     * Record a style which was created for the workbook referenced by its
     * hashCode().
     * 
     * @param workbookHashCode
     *            The workbook hashCode()
     * @param styleName
     * @param styleIndex
     */
    public static void recordStyle(int workbookHashCode, String styleName,
            short styleIndex) {

        // A null name or a negative index is ignored without error, so later lookups keep
        // returning -1.
        if (styleName != null && styleIndex >= 0) {

            String hashCode = String.valueOf(workbookHashCode);
            if (definedStyles.containsKey(hashCode)) {

                Map<String, Short> stylesByName = definedStyles.get(hashCode);
                if (stylesByName != null) {
                    stylesByName.put(styleName.trim(), styleIndex);
                }
            } else {
                Map<String, Short> stylesByName = new HashMap<String, Short>();
                stylesByName.put(styleName.trim(), styleIndex);
                definedStyles.put(hashCode, stylesByName);
            }
        }
    }

    /**
     * Remove all style records from the map that are associated with the
     * workbook referenced by its hashCode().
     * 
     * @param workbookHashCode
     */
    public static void removeStyleRecords(int workbookHashCode) {

        String hashCode = String.valueOf(workbookHashCode);

        // An unknown hash is a no-op.
        if (definedStyles.containsKey(hashCode))
            definedStyles.remove(hashCode);
    }
}
