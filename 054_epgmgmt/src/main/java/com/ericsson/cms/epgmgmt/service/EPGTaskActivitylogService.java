/*
 * Serves alarm activity log records as a downloadable CSV file for a filter of severity,
 * component, source type, partner and date range. Blank text filters become "ALL", the dates are
 * parsed and checked, the manager is queried, and the records are written with the fixed column
 * list under a file name built from their creation dates. An inverted or too long range produces
 * an XML bad-request response instead of a file.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.client.utils.SimpleCSVConverter;
import com.ericsson.cms.epgmgmt.data.HTTPErrorInfo;
import com.ericsson.cms.epgmgmt.entity.EpgAlarmActivityLog;
import com.ericsson.cms.epgmgmt.server.utils.ShortDateFormatConverter;
import com.ericsson.cms.epgmgmt.server.utils.StandardDateFormatConverter;
import com.ericsson.cms.epgmgmt.util.DateUtils;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

public class EPGTaskActivitylogService implements IEPGTaskActivityLogService {

	public static final String BEYOND_MAX_DAYS = "The maximum date period is 100 days";
	public static final String INVALID_ENDDATE = "The End Date should be greater than or equal to the Start Date";

	private IAlarmActivityLogManager aalManager;
	private static Logger logger = LoggerFactory.getLogger(EPGTaskActivitylogService.class);

	/**
	 * Field names handed to SimpleCSVConverter on every download, in this order.
	 */
	private String[] columns = new String[] { "createdDate", "severity", "component", "sourceType", "sourceId",
			"description" };

	@Override
	@Produces("application/octet-stream")
	public Response downloadData(HttpServletRequest rsRequest, String serverity, String component, String sourceType,
			long partnerId, String startTime, String endTime) {

		// "ALL" is passed to the manager in place of an empty or whitespace-only filter.
		String qCompoenent = StringUtils.isBlank(component) ? "ALL" : component;
		String qsouceType = StringUtils.isBlank(sourceType) ? "ALL" : sourceType;
		String qSeverity = StringUtils.isBlank(serverity) ? "ALL" : serverity;
		Date qStartTime = StandardDateFormatConverter.toDateWithShortFormat(startTime);
		Date qEndTime = StandardDateFormatConverter.toDateWithShortFormat(endTime);

		// Only a start strictly after the end is rejected, so equal start and end dates pass.
		if (qStartTime.after(qEndTime))
			return outputErrorResponse(rsRequest, INVALID_ENDDATE);

		// A span that daysBetween reports as exactly 100 still passes; only more than 100 is
		// rejected.
		if (DateUtils.daysBetween(qStartTime, qEndTime) > 100) {
			return outputErrorResponse(rsRequest, BEYOND_MAX_DAYS);
		}
		List<EpgAlarmActivityLog> records = aalManager.getAlaramActivityLogByFilter(qSeverity, qCompoenent, qsouceType,
				partnerId, qStartTime, qEndTime);

		SimpleCSVConverter<EpgAlarmActivityLog> converter = new SimpleCSVConverter<EpgAlarmActivityLog>(columns);
		String csvLineString = converter.convert(records);

		logger.debug("Generate a activity log file, size is  " + records.size());
		// The content-disposition header makes the client save the body as a file named by
		// getFileName.
		return Response.ok(csvLineString, MediaType.APPLICATION_OCTET_STREAM)
				.header("content-disposition", "attachment; filename=\"" + getFileName(records) + "\"").build();

	}

	/**
	 * Names the file from the first and last record's created dates in list order, e.g.
	 * ActivityLog-<first>-<last>.csv; a single record gives only its own date and an empty list
	 * gives ActivityLog-empty.csv.
	 */
	private static String getFileName(List<EpgAlarmActivityLog> records) {
		if (records.isEmpty())
			return "ActivityLog-empty.csv";
		String fileName = "ActivityLog-" + ShortDateFormatConverter.toString(records.get(0).getCreatedDate());
		if (records.size() > 1)
			fileName = fileName + "-"
					+ ShortDateFormatConverter.toString(records.get(records.size() - 1).getCreatedDate());
		return fileName + ".csv";
	}

	private static Response outputErrorResponse(HttpServletRequest rsRequest, String msg) {
		// Errors go out as XML with status 400 and the full request URL, whatever the client asked
		// for.
		HTTPErrorInfo errorInfo = new HTTPErrorInfo(HttpStatus.BAD_REQUEST.value(), msg,
				RestResponseWrapper.getFullRequestUrl(rsRequest));
		return RestResponseWrapper.buildErrorResponse(errorInfo, MediaType.APPLICATION_XML);
	}

	@Autowired
	public void setAlarmActivityLogManager(IAlarmActivityLogManager aalManager) {
		this.aalManager = aalManager;
	}

}
