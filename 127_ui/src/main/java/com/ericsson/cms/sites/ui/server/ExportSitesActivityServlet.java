/*
 * Answers a GET request with a CSV export of site activity. It first parses and checks the filter
 * parameters. It then asks UISiteService for the activity tables of either a distribution site or
 * a tracking site and writes them to the response. The header line is two fixed titles followed by
 * the tables' header entries. Each data line is a site's id and name followed by one row's
 * columns. Every value passes through the string encodeAndWrite, which handles quoting and line
 * breaks.
 */
package com.ericsson.cms.sites.ui.server;

import com.ericsson.cms.sites.ui.client.entities.SiteActivityTable;
import com.ericsson.cms.sites.ui.client.entities.SiteActivityTables;
import com.ericsson.cms.sites.ui.client.entities.UISiteType;
import com.sysavio.cms.portal.ui.title.client.model.title.UIDistributionStatus;
import com.sysavio.cms.portal.ui.title.client.model.title.UITrackingStatus;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * A servlet which streams the csv representation of given activity tables to response stream.
 *
 *
 */
public class ExportSitesActivityServlet extends HttpServlet {
    
    private static final long serialVersionUID = 8335562994731486722L;

    /** Logger */
    private static final Logger logger = Logger.getLogger(ExportSitesActivityServlet.class);

    /** Constant for compare the given string */
    private static final String NULL = "null";
    
    public ExportSitesActivityServlet() {
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
        // Headers are set before validation, so they are already on the response when a parameter
        // error later sends HTTP 500.
        resp.setContentType("application/vnd.ms-excel");
        resp.addHeader("Content-Disposition", "attachment; filename=sites-activity.csv");
        
        // siteType, both site ids and both statuses must be present: a missing one makes equals or
        // valueOf throw, which the catch below turns into HTTP 500. The two dates are passed on as
        // raw strings.
        String siteTypeStr = req.getParameter("siteType");
        String distSiteIdStr = req.getParameter("distSiteId");
        String trackSiteIdStr = req.getParameter("trackSiteId");
        String distStatusStr = req.getParameter("distStatus");
        String trackStatusStr = req.getParameter("trackStatus");
        String fromDateStr = req.getParameter("fromDate");
        String toDateStr = req.getParameter("toDate");

        Integer distSiteId = null;
        Integer trackSiteId = null;
        UISiteType siteType;
        UIDistributionStatus distStatus;
        UITrackingStatus trackStatus;
        try {
            // An unknown name makes valueOf throw; known site types other than distribution and
            // tracking are rejected by the explicit check.
            siteType = UISiteType.valueOf(siteTypeStr);
            if(siteType != UISiteType.DISTRIBUTION && siteType != UISiteType.TRACKING) {
                throw new RuntimeException("Unsupported site type.");
            }
            // The literal text "null" means no id filter, so the id stays null. For example, "12"
            // becomes 12, while "abc" throws NumberFormatException.
            if(!distSiteIdStr.equals(NULL)) {
                distSiteId = Integer.parseInt(distSiteIdStr);
            }
            if(!trackSiteIdStr.equals(NULL)) {
                trackSiteId = Integer.parseInt(trackSiteIdStr);
            }
            // Both statuses must parse, even though each branch below uses only one of them.
            distStatus = UIDistributionStatus.valueOf(distStatusStr);
            trackStatus = UITrackingStatus.valueOf(trackStatusStr);
        } catch(Exception e) {
            logger.error("Invalid request parameters.", e);
            try {
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Invalid request parameters.");
            } catch (IOException ioe) {
                logger.error("Exception while sending HTTP-500 error.", ioe);
            }
            return;
        }
        
        UISiteService service = new UISiteService();
        SiteActivityTables tables;
        // The selected site type's id and status are the primary filter; the other site's id is
        // passed last as an extra filter.
        if(siteType == UISiteType.DISTRIBUTION) {
            tables = service.getDistSiteActivity(distSiteId, distStatus, fromDateStr, toDateStr, trackSiteId);
        } else /* TRACKING */{
            tables = service.getTrackSiteActivity(trackSiteId, trackStatus, fromDateStr, toDateStr, distSiteId);
        }
        
        BufferedWriter out = null;
        try {
            // No charset is given, so the writer uses the platform default encoding.
            out = new BufferedWriter(new OutputStreamWriter(resp.getOutputStream()));
            out.write("Site Id,Site Name,");
            encodeAndWrite(tables.getHeaderRow(), out);
            out.write("\r\n");
            // Each data row gets its table's site id and name repeated in front of it; a table
            // with no rows adds no lines.
            for(SiteActivityTable table: tables.getTables()) {
                for(List<SiteActivityTable.Column> dataRow: table.getDataRows()) {
                    out.write(String.valueOf(table.getSiteId()));
                    out.write(",");
                    encodeAndWrite(table.getSiteName(), out);
                    out.write(",");
                    encodeAndWrite(dataRow, out);
                    out.write("\r\n");
                }
            }
            // Write failures are only logged, because part of the body may already have been sent;
            // finally closes the writer and with it the response stream.
            out.flush();
        } catch (IOException e) {
            logger.error("Exception while writing to the output stream.", e);
        } finally {
            try {
                if(out != null) {
                    out.close();
                }
            } catch (IOException e) {
                logger.error("Exception while closing the output stream", e);
            }
        }
    }

    /**
     * Writes the items as comma-separated fields, with no leading or trailing comma, encoding each
     * item's toString; items must be non-null.
     */
    private void encodeAndWrite(List<?> list, BufferedWriter out) throws IOException {
        boolean firstIteration = true;
        for(Object o: list) {
            if (firstIteration) {
                firstIteration = false;
            } else {
                out.write(',');
            }
            encodeAndWrite(o.toString(), out);
        }
    }

    /**
     * Encode and write the String to the stream. If String contains comma(,)
     * or quotes(") it is surrounded by ", and all " inside are escaped with ".
     * Line breaks ('\r' or '\n') are replaced by spaces.
     * 
     * @param string the value to write
     * @param out the stream to write to
     */
    public void encodeAndWrite(String string, BufferedWriter out) throws IOException {
        // For example, a"b,c: the quote sets wrapping and is doubled, and the comma also sets
        // wrapping, so the output is "a""b,c". For x\ny the output is x y with no quotes.
        boolean requiresWrapping = false;
        StringBuilder sb = new StringBuilder(string.length());
        for(int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if(c == ',' || c == '"')  {
                requiresWrapping = true;
            }
            if (c == '"') {
                sb.append('"');
            }
            if (c == '\r' || c == '\n') {
                // Using space is simple and yet effective solution for any broken lines in data.
                sb.append(' ');
            } else {
                sb.append(c);
            }
        }
        if(requiresWrapping) {
            out.write('"');
        }
        out.write(sb.toString());
        if (requiresWrapping) {
            out.write('"');
        }
    }
}
