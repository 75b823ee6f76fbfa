package com.ralnoro.export.office.exporters;

import com.ralnoro.export.office.ExportUtil;
import com.ralnoro.storage.olap.AxisInterface;
import com.ralnoro.storage.olap.OLAPException;
import com.ralnoro.storage.olap.TupleElementInterface;
import com.ralnoro.storage.olap.TupleInterface;
import com.ralnoro.util.UncheckedException;

/**
 * A helper class that contains common methods used when exporting OLAP data to Excel.
 * 
 */
public class OLAPExcelExporterHelper {
    /**
     * Holds per-level row label state for one row axis; the two label arrays are indexed by row
     * level and are created by createLevelUniqueNamesList with one entry per level, each starting
     * as "".
     */
    protected static class RowLabelsData {
        private String[] levelUniqueNamesForRows;

        private String[] lastNonBlankRowLabels;

        private String[] currentFullRowLabels;

        public void setLevelUniqueNamesForRows(final String[] levelUniqueNamesForRows) {
            this.levelUniqueNamesForRows = levelUniqueNamesForRows;
        }

        public String[] getLevelUniqueNamesForRows() {
            return levelUniqueNamesForRows;
        }

        public void setLastNonBlankRowLabels(final String[] lastNonBlankRowLabels) {
            this.lastNonBlankRowLabels = lastNonBlankRowLabels;
        }

        public String[] getLastNonBlankRowLabels() {
            return lastNonBlankRowLabels;
        }

        public void setCurrentFullRowLabels(final String[] currentFullRowLabels) {
            this.currentFullRowLabels = currentFullRowLabels;
        }

        public String[] getCurrentFullRowLabels() {
            return currentFullRowLabels;
        }
    }

    /**
     * Holds the axis numbered 0 as the column axis and the axis numbered 1 as the row axis; either
     * stays null when no such axis is supplied.
     */
    static class Axes {
        private AxisInterface columnAxis = null;

        private AxisInterface rowAxis = null;

        public void setColumnAxis(final AxisInterface columnAxis) {
            this.columnAxis = columnAxis;
        }

        public AxisInterface getColumnAxis() {
            return columnAxis;
        }

        public void setRowAxis(final AxisInterface rowAxis) {
            this.rowAxis = rowAxis;
        }

        public AxisInterface getRowAxis() {
            return rowAxis;
        }
    }

    /**
     * Determines if the specified row label is a repetition of the previous row label at the
     * specified level.
     * 
     * @param rowLabel The row label at the specified row level.
     * @param rowLevel The level of the row.
     * @param rowLabelsData The object that stores the row labels for the rows.
     * 
     * @return TRUE if the specified row label is a repetition of the previous row label at the
     *         specified level. FALSE otherwise.
     */
    public static boolean isRepeatedRowLabel(final String rowLabel, final int rowLevel,
            final RowLabelsData rowLabelsData) {
        boolean isRepeatedRowLabel = false;

        // A null label, a negative level or null data gives false. rowLevel must also be below the
        // length of the last non-blank labels array, which must be set, or the lookup below
        // throws.
        if ((rowLabel != null) && (rowLevel >= 0) && (rowLabelsData != null)) {
            final String[] lastNonBlankRowLabels = rowLabelsData.getLastNonBlankRowLabels();
            final String lastNonBlankRowLabel = lastNonBlankRowLabels[rowLevel];

            if ((lastNonBlankRowLabel != null) && (lastNonBlankRowLabel.equals(rowLabel))) {
                isRepeatedRowLabel = true;

                final String[] currentFullRowLabels = rowLabelsData.getCurrentFullRowLabels();

                // A label only counts as repeated when every higher level also matches. With
                // previous labels ["2020","Q1"] and current labels ["2021","Q1"], "Q1" at level 1
                // is not repeated because level 0 differs. Entries above rowLevel must be
                // non-null, which the "" initialisation guarantees.
                for (int i = rowLevel - 1; i >= 0; i--) {
                    // if any rows above this row have distinct labels, then we know this row is NOT
                    // repeated.
                    if (!lastNonBlankRowLabels[i].equals(currentFullRowLabels[i])) {
                        isRepeatedRowLabel = false;
                        break;
                    }
                }
            }
        }

        return isRepeatedRowLabel;
    }

    /**
     * Update the last non blank row labels with the row label at the rowLevel. All row labels that
     * are underneath the rowLevel are reset (to an empty string, signifying a new label without the
     * parent value).
     * 
     * @param rowLabel The label of the row.
     * @param rowLevel The level of the row.
     * @param lastNonBlankRowLabels The object that stores the row labels for the previous row.
     */
    public static void updateLastNonBlankRowLabels(final String rowLabel, final int rowLevel,
            final String[] lastNonBlankRowLabels) {
        if ((rowLabel != null) && (rowLevel >= 0) && (lastNonBlankRowLabels != null)) {
            final int nLabels = lastNonBlankRowLabels.length;

            // A level outside the array is ignored without error.
            if (rowLevel < nLabels) {
                lastNonBlankRowLabels[rowLevel] = rowLabel;

                // Clearing deeper levels means a child under a new parent is never taken as a
                // repeat. Updating ["A","x","y"] with "B" at level 0 gives ["B","",""].
                for (int i = rowLevel + 1; i < nLabels; i++) {
                    lastNonBlankRowLabels[i] = "";
                }
            }
        }
    }

    /**
     * Creates a unique name list based on the first row of the row tuples and an object with
     * several Strings arrays used for labelling the rows.
     * 
     * @param rowDepth The depth of each row and how many rows of labels need to be created.
     * @param tuples The tuples on the row axis to create the unique names.
     * 
     * @return The RowLabelsData object liked to the tuples specified.
     */
    public static RowLabelsData createLevelUniqueNamesList(final int rowDepth, final TupleInterface[] tuples) {
        // Stays null when rowDepth is zero or negative or tuples is null. An empty tuples array
        // throws on tuples[0].
        RowLabelsData rowLabelsData = null;

        if (rowDepth > 0 && tuples != null) {
            rowLabelsData = new RowLabelsData();

            try {
                // All tuples share one axis, so the first tuple's axis supplies the level names
                // for every row.
                rowLabelsData.setLevelUniqueNamesForRows(tuples[0].getAxis().getUniqueLevelNames());
            } catch (final OLAPException e) {
                throw new UncheckedException(e, null);
            }

            final String[] lastNonBlankRowLabels = new String[rowDepth];
            final String[] currentFullRowLabels = new String[rowDepth];

            // Starting every level at "" keeps the ancestor comparisons in isRepeatedRowLabel free
            // of nulls, and means a first non-empty label is never treated as a repeat.
            for (int i = 0; i < rowDepth; i++) {
                currentFullRowLabels[i] = "";
                lastNonBlankRowLabels[i] = "";
            }

            rowLabelsData.setCurrentFullRowLabels(currentFullRowLabels);
            rowLabelsData.setLastNonBlankRowLabels(lastNonBlankRowLabels);
        }

        return rowLabelsData;
    }

    /**
     * Gets the measure name of the cell located at columnIndex, rowIndex in the OLAPTable. The
     * name is determined by the hierarchy (null, measures, etc).
     * 
     * @param colIndex The column index of the cell in the OLAPTable.
     * @param rowIndex The row index of the cell in the OLAPTable.
     * @param columnAxis The column axis.
     * @param rowAxis The row axis.
     * 
     * @return The measure name of the cell.
     */
    public static String getMeasureName(final int colIndex, final int rowIndex, final AxisInterface columnAxis, final AxisInterface rowAxis) {
        String measureName = null;

        // get measure name
        if ((colIndex >= 0) && (rowIndex >= 0)) {
            if (columnAxis != null) {
                measureName = ExportUtil.getMeasureName(columnAxis, colIndex);
            }
            // The column axis wins; the row axis is asked only when the column axis yields no
            // measure name.
            if (measureName == null) {
                if (rowAxis != null) {
                    measureName = ExportUtil.getMeasureName(rowAxis, rowIndex);
                }
            }
        }

        return measureName;
    }

    /**
     * Returns an empty Axes for a null array. Null entries and axis numbers other than 0 and 1 are
     * skipped, and a later axis with the same number replaces an earlier one.
     */
    protected static Axes getAxes(final AxisInterface[] axis) {
        final Axes axes = new Axes();

        if (axis != null) {
            int nAxis = axis.length;

            try {
                for (int axisIndex = 0; axisIndex < nAxis; axisIndex++) {
                    if (axis[axisIndex] != null) {
                        // axis 0 is the column axis, axis 1 is the row axis
                        switch (axis[axisIndex].getAxisNumber()) {
                        case 0:
                            axes.setColumnAxis(axis[axisIndex]);
                            break;
                        case 1:
                            axes.setRowAxis(axis[axisIndex]);
                            break;
                        default:
                            // to prevent compile warning
                        }
                    }
                }
            } catch (final OLAPException oe) {
                throw new UncheckedException(oe, null);
            }
        }

        return axes;
    }

    /**
     * Returns "" for invalid arguments or when no element belongs to the level at rowLevel.
     * Records the full label for this level, and may blank it when repeatLabels is false and it
     * repeats the previous row.
     */
    protected static String getRowLabelForColumn(final TupleElementInterface[] elements, final int rowLevel,
            final boolean repeatLabels, final RowLabelsData rowLabelsData) {
        String rowLabel = "";

        if (elements != null && rowLevel >= 0 && rowLabelsData != null) {
            final int nElements = elements.length;
            final String[] levelUniqueNamesForRows = rowLabelsData.getLevelUniqueNamesForRows();

            for (int i = 0; i < nElements; i++) {
                String uniqueLevelName;

                try {
                    uniqueLevelName = elements[i].getUniqueLevelName();
                } catch (final OLAPException oe) {
                    throw new UncheckedException(oe, null);
                }
                // A rowLevel beyond the known level names can never match, so the label stays "".
                if ((uniqueLevelName != null) && (rowLevel < levelUniqueNamesForRows.length)
                        && (uniqueLevelName.equals(levelUniqueNamesForRows[rowLevel]))) {
                    // exact string match found, this must be a row label
                    try {
                        rowLabel = elements[i].getLabel();

                        if (rowLabel != null) {
                            rowLabel = rowLabel.trim();
                        }
                    } catch (final OLAPException e) {
                        throw new UncheckedException(e, null);
                    }
                    break;
                }
            }

            // record what we think the full corresponding row label would be, in case the
            // caller decides to replace the repeated label with a blank label
            rowLabelsData.getCurrentFullRowLabels()[rowLevel] = rowLabel;

            // The full label is recorded above before this check. isRepeatedRowLabel compares
            // levels above rowLevel against current full labels, so callers must process a row's
            // levels from 0 upwards.
            if (!repeatLabels && rowLabel != null && !rowLabel.equalsIgnoreCase("")) {
                if (isRepeatedRowLabel(rowLabel, rowLevel, rowLabelsData)) {
                    rowLabel = "";
                }
            }

            // A repeated label is not recorded even when repeatLabels keeps it visible. Recording
            // it would clear deeper levels and stop identical child labels from being seen as
            // repeats.
            if ((rowLabel != null) && (!rowLabel.equalsIgnoreCase(""))
                    && (!isRepeatedRowLabel(rowLabel, rowLevel, rowLabelsData))) {
                // if the rowLabel is not empty and the rowLabel is not a repeated label,
                // then record that this is the last non-blank row label for level rowLevel
                updateLastNonBlankRowLabels(rowLabel, rowLevel, rowLabelsData.getLastNonBlankRowLabels());
            }
        }

        return rowLabel;
    }
}
