package com.ralnoro.export.office.styles;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * Implementations may cache per-workbook state, such as created style indices. Call
 * noMoreCellStyleIndexNeeded once a workbook is finished so that state is dropped. A later
 * workbook with the same hashCode would otherwise get stale indices.
 */
public interface CellStyleIndexProvider {

    /**
     * Obtain the index of an Excel cell style that defines the look and feel of
     * cells categorized by their cell type. If a suitable cell style index
     * cannot be obtained, -1 will be returned.
     * <p/>
     * When either input parameter is missing, this method should return -1.
     * 
     * @param cellType
     *            The type of Excel cell whose cell style index should be
     *            provided.
     * @param workbook
     *            The Excel workbook to which the cell style should be
     *            associated.
     * @return The cell style index for the given cell type and workbook, or -1
     *         if an index cannot be obtained.
     */
    int getCellStyleIndexFor(CellType cellType, Workbook workbook);

    /**
     * Use this method to indicate that no further cell style indices from the
     * given Excel workbook are required. This allows implementations of this
     * interface to perform workbook-specific clean-up tasks. Calling this method
     * prior to saving an Excel workbook to a file is a good time to do this!
     * Implementers of this method must handle <code>null</code> workbooks by
     * doing nothing.
     * 
     * @param workbook
     *            The Excel workbook whose style indices are no longer required.
     */
    void noMoreCellStyleIndexNeeded(Workbook workbook);
}
