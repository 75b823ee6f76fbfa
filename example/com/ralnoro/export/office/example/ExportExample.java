/*
 * Serves two XLSX downloads from an embedded Jetty. For each request, doGet reads the row window,
 * the header and footer texts and the per-route options from the query string. It builds a fresh
 * command and a fresh sample model, sets the response, model and US locale on the command as
 * attributes, and calls execute, which writes the workbook into the response. The two model
 * builders are public and static, and the tests in this project export the same data through them.
 */
package com.ralnoro.export.office.example;

import com.ralnoro.commands.BaseCommand;
import com.ralnoro.export.office.commands.AttributeNames;
import com.ralnoro.export.office.commands.ExportToXLSXCommand;
import com.ralnoro.export.office.commands.OLAPExportToXLSXCommand;
import com.ralnoro.iquery.metadata.StructureOfData;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.StructureOfDataItem;
import com.ralnoro.storage.iquery.BusinessQueryToOLAPDataSetAdapter;
import com.ralnoro.storage.iquery.BusinessQueryToTableModelAdapter;
import com.ralnoro.storage.olap.Axis;
import com.ralnoro.storage.olap.ResultSetMetadata;
import com.ralnoro.storage.olap.TupleElement;
import com.ralnoro.storage.olap.TupleElementType;

import java.io.IOException;
import java.sql.Date;
import java.util.Locale;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Stand-in for the hosting web platform: an embedded Jetty whose one servlet runs the two export
 * commands on small models built from the stand-ins, the way the platform calls them.
 * GET /relational.xlsx and /olap.xlsx take startRow, rowCount, raw, columns (comma separated),
 * repeatLabels and repeated header and footer parameters.
 */
public class ExportExample extends HttpServlet {

    /**
     * The port is the first argument, or 8080 without one. Every path under the context goes to
     * this servlet, and join blocks the main thread until the server stops.
     */
    public static void main(String[] args) throws Exception {
        Server server = new Server(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(ExportExample.class, "/*");
        server.setHandler(context);
        server.start();
        server.join();
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Absent parameters take the defaults: start at row 0, and a rowCount of -1, which the
        // command tests also pass when they export every row.
        int startRow = intParameter(request, "startRow", 0);
        int rowCount = intParameter(request, "rowCount", -1);
        String[] headers = request.getParameterValues("header");
        String[] footers = request.getParameterValues("footer");
        // Only these two exact paths export; any other path gets a 404 without a command being
        // built.
        if (request.getPathInfo().equals("/relational.xlsx")) {
            ExportToXLSXCommand relational = new ExportToXLSXCommand();
            setAttributes(relational, response, relationalModel());
            // Relational exports default to raw output and take an optional column list.
            relational.execute(startRow, rowCount, booleanParameter(request, "raw", true), columns(request), headers,
                    footers);
        } else if (request.getPathInfo().equals("/olap.xlsx")) {
            OLAPExportToXLSXCommand olap = new OLAPExportToXLSXCommand();
            setAttributes(olap, response, olapModel());
            // OLAP exports default to formatted output with repeated row labels.
            olap.execute(startRow, rowCount, booleanParameter(request, "raw", false),
                    booleanParameter(request, "repeatLabels", true), headers, footers);
        } else {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    /**
     * All three attributes must be set before execute; the tests show that a command without a
     * response attribute writes nothing.
     */
    private static void setAttributes(BaseCommand command, HttpServletResponse response, Object model) {
        command.setAttribute(AttributeNames.RESPONSE, response);
        command.setAttribute(AttributeNames.MODEL, model);
        command.setAttribute(AttributeNames.LOCALE, Locale.US);
    }

    /** A text, a DATE9., a DOLLAR12.2, a PERCENT8.1 and a user-formatted column; one missing value. */
    public static BusinessQueryToTableModelAdapter relationalModel() {
        BusinessQuery query = new BusinessQuery(new BusinessModel(StructureOfData.RELATIONAL, Locale.US),
                new DataItem("Product", String.class, null, StructureOfDataItem.STRUCTURE_COLUMN, null, 0),
                new DataItem("Shipped", Date.class, "DATE9.", StructureOfDataItem.STRUCTURE_COLUMN, null, 0),
                new DataItem("Revenue", Double.class, "DOLLAR12.2", StructureOfDataItem.STRUCTURE_COLUMN, null, 0),
                new DataItem("Margin", Double.class, "PERCENT8.1", StructureOfDataItem.STRUCTURE_COLUMN, null, 0),
                new DataItem("Quantity", Double.class, "UNITS.", StructureOfDataItem.STRUCTURE_COLUMN,
                        DataItemActionType.USAGE_AGGREGATE, 0));
        // Each row pairs the raw values with their displayed texts. UNITS. is no known format, so
        // the Quantity text becomes a literal Excel format, and its quote and apostrophe exercise
        // the escaping the tests check.
        query.addRow(new Object[] {"Chairs", Date.valueOf("2020-01-31"), 1234.5, 0.25, 5.0},
                new String[] {"Chairs", "31JAN2020", "$1,234.50", "25.0%", "5 \"units\""});
        // The "." in Revenue is a missing value, and the export leaves that cell out.
        query.addRow(new Object[] {"Tables", Date.valueOf("2020-02-14"), ".", 0.1, 6.0},
                new String[] {"Tables", "14FEB2020", ".", "10.0%", "6 o'clock"});
        query.addRow(new Object[] {"Lamps", Date.valueOf("2020-03-02"), 99.0, 0.5, 7.0},
                new String[] {"Lamps", "02MAR2020", "$99.00", "50.0%", "seven"});
        return new BusinessQueryToTableModelAdapter(query);
    }

    /** Two measures across, two row levels (Region, Product) down. */
    public static BusinessQueryToOLAPDataSetAdapter olapModel() {
        BusinessQuery query = new BusinessQuery(new BusinessModel(StructureOfData.MULTIDIMENSIONAL, Locale.US),
                new DataItem("Sales", Double.class, "DOLLAR12.2", null, DataItemActionType.USAGE_AGGREGATE, 0),
                new DataItem("Share", Double.class, "PERCENT8.1", null, DataItemActionType.USAGE_AGGREGATE, 0));
        String measures = "[Measures].[Measures]";
        Axis columns = new Axis(0, new String[] {"Measures"}, new String[] {measures},
                new TupleElement[] {new TupleElement(TupleElementType.MEASURE, "Sales", "Sales", measures)},
                new TupleElement[] {new TupleElement(TupleElementType.MEASURE, "Share", "Share", measures)});
        // Equal regions sit next to each other, so when labels are not repeated the second East
        // row shows an empty Region cell.
        String[][] members = {{"East", "Chairs"}, {"East", "Lamps"}, {"West", "Chairs"}, {"West", "Lamps"}};
        TupleElement[][] rowTuples = new TupleElement[members.length][];
        for (int i = 0; i < members.length; i++) {
            rowTuples[i] = new TupleElement[] {
                new TupleElement(TupleElementType.MEMBER, members[i][0], members[i][0], "[Region].[Region]"),
                new TupleElement(TupleElementType.MEMBER, members[i][1], members[i][1], "[Product].[Product]")};
            // Query row i lines up with rowTuples[i] because both are filled in the same
            // iteration; for example, i = 2 gives sales of 3000 and a share of 0.1 * 3 for West
            // Chairs.
            double sales = 1000.0 * (i + 1);
            query.addRow(new Object[] {sales, 0.1 * (i + 1)},
                    new String[] {String.format("$%,.2f", sales), String.format("%.1f%%", 10.0 * (i + 1))});
        }
        Axis rows = new Axis(1, new String[] {"Region", "Product"},
                new String[] {"[Region].[Region]", "[Product].[Product]"}, rowTuples);
        return new BusinessQueryToOLAPDataSetAdapter(query, new ResultSetMetadata(columns, rows));
    }

    /**
     * A missing parameter gives the default; a value that is not a number, even an empty one,
     * throws NumberFormatException out of doGet.
     */
    private static int intParameter(HttpServletRequest request, String name, int defaultValue) {
        String value = request.getParameter(name);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    /**
     * parseBoolean accepts only "true", in any case, so raw=yes turns the option off rather than
     * keeping the default.
     */
    private static boolean booleanParameter(HttpServletRequest request, String name, boolean defaultValue) {
        String value = request.getParameter(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    /**
     * Returns null when absent, which exports every column. Otherwise each index is trimmed and
     * parsed, so "0, 3," gives {0, 3} because split drops the trailing empty string.
     */
    private static int[] columns(HttpServletRequest request) {
        String value = request.getParameter("columns");
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        int[] columns = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            columns[i] = Integer.parseInt(parts[i].trim());
        }
        return columns;
    }
}
