/*
 * Cell categories a style provider maps to workbook style indices.
 */
package com.ralnoro.export.office.styles;

public enum CellType {
    ROW_COLUMN_HEADER
}
