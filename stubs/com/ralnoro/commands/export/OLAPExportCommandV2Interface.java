/*
 * Five execute overloads varying output, rows, flags, headers, footers.
 */
package com.ralnoro.commands.export;

/**
 * Stand-in for the hosting platform's OLAP export command contract.
 */
public interface OLAPExportCommandV2Interface {

    void execute(Object output);

    void execute(Object output, int startRow, int rowCount, boolean isRawData, boolean repeatLabels);

    void execute(int startRow, int rowCount, boolean isRawData, boolean repeatLabels);

    void execute(int startRow, int rowCount, boolean isRawData, boolean repeatLabels, String[] headers,
            String[] footers);

    void execute(Object output, int startRow, int rowCount, boolean isRawData, boolean repeatLabels,
            String[] headers, String[] footers);
}
