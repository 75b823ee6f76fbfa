/*
 * Five execute overloads varying output, rows, columns, headers, footers.
 */
package com.ralnoro.commands.export;

/**
 * Stand-in for the hosting platform's relational export command contract.
 */
public interface RelationalExportCommandV2Interface {

    void execute(Object output);

    void execute(Object output, int startRow, int rowCount, boolean isRawData);

    void execute(int startRow, int rowCount, boolean isRawData);

    void execute(int startRow, int rowCount, boolean isRawData, int[] columns, String[] headers, String[] footers);

    void execute(Object output, int startRow, int rowCount, boolean isRawData, int[] columns, String[] headers,
            String[] footers);
}
