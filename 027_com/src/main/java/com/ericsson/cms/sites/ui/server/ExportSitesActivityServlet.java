/*
 * Serves an authenticated GET as a CSV download of site activity. The query parameters are parsed
 * into a site type, optional distribution and tracking site ids, and two status enums, and a
 * UISiteService is then asked for the matching tables. The body is one header line followed by one
 * line per data row of every table, each line starting with that table's site id and name. Bad
 * parameters end in an HTTP 500 with nothing written; output errors are only logged.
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

public class ExportSitesActivityServlet extends HttpServlet {

    private static final long serialVersionUID = 8335562994731486722L;
    private static final Logger logger = Logger.getLogger(ExportSitesActivityServlet.class);

    private static final String NULL = "null";

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) {

        // A session without the webAuthentication attribute is redirected instead of served;
        // getSession creates a session if none exists, so this check always runs.
        if (req.getSession().getAttribute("webAuthentication") == null) {
            logger.error("Unauthorized access.");
            try {
                resp.sendRedirect("");
            } catch (IOException e) {
                logger.error("Exception while redirecting to the home page.", e);
            }
            return;
        }

        resp.setContentType("application/vnd.ms-excel");
        // The attachment disposition makes browsers save the body as sites-activity.csv rather
        // than display it.
        resp.addHeader("Content-Disposition", "attachment; filename=sites-activity.csv");

        String siteTypeStr = req.getParameter("siteType");
        String distSiteIdStr = req.getParameter("distSiteId");
        String trackSiteIdStr = req.getParameter("trackSiteId");
        String distStatusStr = req.getParameter("distStatus");
        String trackStatusStr = req.getParameter("trackStatus");
        String fromDateStr = req.getParameter("fromDate");
        String toDateStr = req.getParameter("toDate");

        UISiteType siteType;
        Integer distSiteId = null;
        Integer trackSiteId = null;
        UIDistributionStatus distStatus;
        UITrackingStatus trackStatus;

        // All parsing shares one catch. A missing parameter gives a NullPointerException from
        // equals or valueOf, and a bad number or enum name gives an IllegalArgumentException;
        // either one ends in a 500.
        try {
            siteType = UISiteType.valueOf(siteTypeStr);
            if (siteType != UISiteType.DISTRIBUTION && siteType != UISiteType.TRACKING) {
                throw new RuntimeException("Unsupported site type.");
            }
            // The literal text null means no id and leaves the Integer null. For example,
            // distSiteId=12 gives 12, while distSiteId=null gives null.
            if (!distSiteIdStr.equals(NULL)) {
                distSiteId = Integer.parseInt(distSiteIdStr);
            }
            if (!trackSiteIdStr.equals(NULL)) {
                trackSiteId = Integer.parseInt(trackSiteIdStr);
            }
            // Both statuses are parsed for either site type, so both must be valid enum names even
            // though only one reaches the service.
            distStatus = UIDistributionStatus.valueOf(distStatusStr);
            trackStatus = UITrackingStatus.valueOf(trackStatusStr);
        } catch (Exception e) {
            logger.error("Invalid request parameters.", e);
            try {
                resp.sendError(500, "Invalid request parameters.");
            } catch (IOException ioe) {
                logger.error("Exception while sending HTTP-500 error.", ioe);
            }
            return;
        }

        SiteActivityTables tables;
        // The site type decides which id and status lead the query; the other site id is still
        // passed as the last argument.
        if (siteType == UISiteType.DISTRIBUTION) {
            tables = new UISiteService().getDistSiteActivity(distSiteId, distStatus, fromDateStr, toDateStr, trackSiteId);
        } else {
            tables = new UISiteService().getTrackSiteActivity(trackSiteId, trackStatus, fromDateStr, toDateStr, distSiteId);
        }

        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new OutputStreamWriter(resp.getOutputStream()));

            // These two fixed columns precede the service's header cells and match the site id and
            // name written at the start of each data row.
            out.write("Site Id,Site Name,");
            encodeAndWrite(tables.getHeaderRow(), out);
            out.write("\r\n");

            for (SiteActivityTable table : tables.getTables()) {
                for (List<SiteActivityTable.Column> dataRow : table.getDataRows()) {
                    out.write(String.valueOf(table.getSiteId()));
                    out.write(",");
                    encodeAndWrite(table.getSiteName(), out);
                    out.write(",");
                    encodeAndWrite(dataRow, out);
                    out.write("\r\n");
                }
            }
            out.flush();
        } catch (IOException e) {
            logger.error("Exception while writing to the output stream.", e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                logger.error("Exception while closing the output stream", e);
            }
        }
    }

    /**
     * Writes the elements separated by commas, with none before the first, and encodes each
     * element's toString as one field; an empty list writes nothing.
     */
    private void encodeAndWrite(List<?> list, BufferedWriter out) throws IOException {
        boolean firstIteration = true;
        for (Object o : list) {
            if (firstIteration) {
                firstIteration = false;
            } else {
                out.write(',');
            }
            encodeAndWrite(o.toString(), out);
        }
    }

    /**
     * Builds the escaped text first, because whether to wrap it is known only after every
     * character has been scanned. For example, a"b,c is written as "a""b,c", while x, newline, y
     * is written unquoted as x y.
     */
    public void encodeAndWrite(String s, BufferedWriter out) throws IOException {
        //CSV field encoding: quote fields containing commas or double quotes
        boolean requiresWrapping = false;
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ',' || c == '"') {
                requiresWrapping = true;
            }
            //Do not allow line breaks inside of a field
            if (c == '\r' || c == '\n') {
                sb.append(' ');
            } else {
                // Doubling the quote is how CSV escapes a quote inside a quoted field.
                if (c == '"') {
                    sb.append('"');
                }
                sb.append(c);
            }
        }
        if (requiresWrapping) {
            out.write('"');
        }
        out.write(sb.toString());
        if (requiresWrapping) {
            out.write('"');
        }
    }

}
