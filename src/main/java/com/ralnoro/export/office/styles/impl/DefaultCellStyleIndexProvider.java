/*
 * Turns a cell type into a workbook style index, creating the 60% - Accent 1 style for
 * ROW_COLUMN_HEADER, and drops that workbook's recorded style indices once told they are no longer
 * needed.
 */
package com.ralnoro.export.office.styles.impl;

import com.ralnoro.export.office.styles.CellStyleIndexProvider;
import com.ralnoro.export.office.styles.CellType;

import org.apache.poi.ss.usermodel.Workbook;

public class DefaultCellStyleIndexProvider implements CellStyleIndexProvider {

    public int getCellStyleIndexFor(CellType cellType, Workbook workbook) {

        int styleIndex = -1;

        if ((workbook == null) || (cellType == null))
            return styleIndex;

        switch (cellType) {

        case ROW_COLUMN_HEADER:
            // Yields -1 for workbooks that are not XSSF, because only those get the style created.
            styleIndex = Excel2010BuiltInCellStyles.SIXTY_PERCENT_ACCENT_1
                    .getCellStyleIndex(workbook);
            break;

        default:
            break;
        }

        return styleIndex;
    }

    public void noMoreCellStyleIndexNeeded(Workbook workbook) {
        if (workbook != null)
            Excel2010BuiltInCellStylesHelper.removeStyleRecords(workbook
                    .hashCode());
    }
}
