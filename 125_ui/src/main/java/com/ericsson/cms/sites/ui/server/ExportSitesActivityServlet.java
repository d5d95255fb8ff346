/*
 * Builds a CSV report of distribution or tracking site activity and sends it as a download named
 * sites-activity.csv. doGet parses the filter parameters and asks UISiteService for the matching
 * tables. It then writes a header row with site id and site name ahead of the tables' own
 * headings. After that comes one line per data row, each prefixed by its site's id and name. Every
 * text cell goes through encodeAndWrite, which applies CSV quoting.
 */
package com.ericsson.cms.sites.ui.server;

import com.ericsson.cms.sites.ui.client.entities.SiteActivityTable;
import com.ericsson.cms.sites.ui.client.entities.SiteActivityTables;
import com.ericsson.cms.sites.ui.client.entities.UISiteType;
import com.sysavio.cms.portal.ui.title.client.model.title.UIDistributionStatus;
import com.sysavio.cms.portal.ui.title.client.model.title.UITrackingStatus;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;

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
	private static final String ERR_UNSUPPORTED_SITE_TYPE = "Unsupported site type. ";
	private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("site");

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
		
		// These headers are set before the output stream is opened so they go out with the
		// response.
		resp.setContentType("application/vnd.ms-excel");
		resp.addHeader("Content-Disposition", "attachment; filename=sites-activity.csv");

		// process HTTP request parameters  
		String siteTypeStr 		= req.getParameter("siteType");
		String distSiteIdStr 	= req.getParameter("distSiteId");
		String trackSiteIdStr 	= req.getParameter("trackSiteId");
		String distStatusStr 	= req.getParameter("distStatus");
		String trackStatusStr 	= req.getParameter("trackStatus");
		String fromDateStr 		= req.getParameter("fromDate");
		String toDateStr 		= req.getParameter("toDate");

		Integer distSiteId = null;
		Integer trackSiteId = null;
		UISiteType siteType;
		UIDistributionStatus distStatus;
		UITrackingStatus trackStatus;

		// Any bad parameter ends in the catch below and yields a 500. That covers a siteType or
		// status that names no enum constant, or an id that is not an integer. A missing parameter
		// does too, since null makes valueOf or equals throw.
		try { 
			// filter values from HTTP request parameters
			siteType = UISiteType.valueOf(siteTypeStr);
			if(siteType != UISiteType.DISTRIBUTION && siteType != UISiteType.TRACKING) {
				throw new RuntimeException(ERR_UNSUPPORTED_SITE_TYPE);
			}
			
			// The literal text "null" means no site filter and leaves the id null; any other value
			// must parse as an int.
			if(!distSiteIdStr.equals(NULL)) 
				distSiteId = Integer.parseInt(distSiteIdStr);
			if(!trackSiteIdStr.equals(NULL)) 
				trackSiteId = Integer.parseInt(trackSiteIdStr);
			
			// Both statuses are parsed and required whatever the site type, though each branch
			// below passes only one of them.
			distStatus = UIDistributionStatus.valueOf(distStatusStr);
			trackStatus = UITrackingStatus.valueOf(trackStatusStr);
			
		} catch (Exception e) {
			logger.error("Invalid request parameters. ", e);
			try {
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Invalid request parameters. ");
			} catch (IOException ioe) {
				logger.error("Exception while sending HTTP-500 error. ", ioe);
			}
			return;
		}

		// retrieve data
		SiteActivityTables tables;
		// The date strings are passed through unparsed in both branches, and the id of the other
		// site type goes last.
		if(siteType == UISiteType.DISTRIBUTION){
			tables = new UISiteService().getDistSiteActivity(distSiteId, distStatus, fromDateStr, toDateStr, trackSiteId);
		} else {
			tables = new UISiteService().getTrackSiteActivity(trackSiteId, trackStatus, fromDateStr, toDateStr, distSiteId);
		}
		
		// write response
		BufferedWriter out = null;
		try {
			// prepare output stream
			out = new BufferedWriter(new OutputStreamWriter(resp.getOutputStream()));
			
			// output header row
			out.write(new StringBuilder().
					append(messageUtil.getMessageValue("columnSiteId")).append(',').
					append(messageUtil.getMessageValue("columnSiteName")).append(',').toString());
			// The two fixed headings above end with a comma so that the tables' own headings
			// follow as further columns.
			encodeAndWrite(tables.getHeaderRow(), out);
			out.write("\r\n");
			
			// output table rows
			for(SiteActivityTable table : tables.getTables()){
				for (List<SiteActivityTable.Column> dataRow : table.getDataRows()) {
					// The site id is numeric and written without quoting, while the site name goes
					// through the encoder since it may hold commas or quotes.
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
			logger.error("Exception while writing to the output stream. ", e);
		} finally {
			try {
				if (out != null) {
					// Closing the writer also closes the response output stream underneath it.
					out.close();
				}
			} catch (IOException e) {
				logger.error("Exception while closing the output stream. ", e);
			}
		}
	}

	/**
	 * Joins the items' toString values with commas and encodes each one. An empty list writes
	 * nothing, and a null item throws a NullPointerException.
	 */
	private void encodeAndWrite(List<?> list, BufferedWriter out) throws IOException {
		boolean firstIteration = true;
		for(Object o : list){
			if(!firstIteration){
				out.write(44); // comma
			} else {
				firstIteration = false;
			}
			encodeAndWrite(o.toString(), out);
		}
	}
	
	/**
	 * Quotes a field only if it holds a comma or a double quote, and doubles each quote inside it.
	 * Line breaks become spaces so a field never spans lines. For example a"b,c is written as
	 * "a""b,c", and ab stays ab.
	 */
	public void encodeAndWrite(String s, BufferedWriter out) throws IOException {
		boolean requiresWrapping = false;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == ',' || c == '"') {
				requiresWrapping = true;
			}
			if (c == '\r' || c == '\n') {				
				sb.append(' ');
			} else {
				sb.append(c);
				if (c == '"') sb.append(c);
			}
		}
		if(requiresWrapping) out.write('"');
		out.write(sb.toString());
		if(requiresWrapping) out.write('"');
	}
}
