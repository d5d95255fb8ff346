/*
 * Runs an immediate export of program-guide data for a task described by the client. execute
 * converts the UITask into a Task entity, builds a parameter model of SQL filter fragments from
 * the program-guide filter and the extension filters, and hands both to the QuickExporter. The
 * exporter's message, or the failure text, is returned in a ListResult.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.export.worker.QuickExporter;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.QuickExportActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.TaskUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.ListResult;
import com.ericsson.cms.epgmgmt.shared.QuickExportAction;
import com.ericsson.cms.epgmgmt.util.DateUtils;
import com.ericsson.cms.epgmgmt.utility.time.CalendarUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class QuickExportActionHandler extends QuickExportActionHandlerBase implements
		ActionHandler<QuickExportAction, ListResult<String>> {

	/**
	 * Key in the extension filters whose value, when non-empty, replaces the filter's own station
	 * ids.
	 */
	private static final String STATION_KEY = "station";
	private static Logger logger = LoggerFactory
			.getLogger(QuickExportActionHandler.class);

	/**
	 * Injected through setExport, and it does the actual export work.
	 */
	private QuickExporter export;

	@Override
	public Class<QuickExportAction> getActionType() {
		return QuickExportAction.class;
	}

	@Override
	public ListResult<String> execute(QuickExportAction action)
			throws DispatchException {
		List<String> list = new ArrayList<String>();
		UITask ut = action.getUiTask();
		UiProgramGuideFilter pgFilter = action.getPgFilter();
		try {
			Task task = TaskUtil.convertToEntity(ut, getPartnerManager(),
					getPluginPropertyManager());
			Map<String, Object> paramModel = createPublishFilterParameterModel(
					pgFilter, action.getExtendionFilters());
			String msg = export.process(task, paramModel);
			// A null message from the exporter makes execute return null instead of a ListResult.
			if (msg == null) {
				return null;
			} else {
				list.add(msg);
			}
		} catch (Exception e) {
			logger.error("Quick Export failed : ", e);
			list.add("Export failed. ");
			list.add(e.getLocalizedMessage());
		}
		ListResult<String> result = new ListResult<String>();
		result.setList(list);
		return result;
	}

	@Autowired
	public void setExport(QuickExporter export) {
		this.export = export;
	}

	@Override
	protected Map<String, Object> createPublishFilterParameterModel(
			UiProgramGuideFilter pgFilter,
			Map<String, Object> extendionFilters) {
		// Values are SQL fragments or flags, keyed by name, for the exporter.
		Map<String, Object> pm = new HashMap<String, Object>();
		// The provider id passes through String.valueOf and Long.parseLong, so a non-numeric value
		// throws NumberFormatException; an id of 42 becomes " = 42 ".
		String providerIds = String.format(" = %d ",
				Long.parseLong(String.valueOf(pgFilter.getProviderId()).trim()));
		Date startDate = pgFilter.getStartDate();
		// setTime changes the Date returned by getStartDate in place, combining its date with the
		// filter's time, rather than working on a copy made here.
		startDate.setTime(CalendarUtil.constructDateInMilliSeconds(startDate,
				pgFilter.getTime()));
		String scheduleDateFilter = String.format(
				" s.START_TIME >= %s ",
				DateUtils
						.dateToSqlTimeWitTimezone(startDate));
		// When both scheduleFrom and scheduleTo are present, as Long epoch milliseconds, that
		// window replaces the start-date filter; with only one of them, the start-date filter
		// stays.
		if(CollectionUtils.isNotEmpty(extendionFilters) && extendionFilters.containsKey("scheduleFrom") && extendionFilters.containsKey("scheduleTo")){
    		Date scheduleFrom = new Date((Long)extendionFilters.get("scheduleFrom"));
    		Date scheduleTo = new Date((Long)extendionFilters.get("scheduleTo"));
    		String scheduleStartStr = DateUtils.dateToSqlTimeWitTimezone(scheduleFrom);
    		String scheduleEndStr = DateUtils.dateToSqlTimeWitTimezone(scheduleTo);
    		scheduleDateFilter = buildUpDateFilterSql(scheduleStartStr,scheduleEndStr);
    		logger.debug("Date filter for quick export: "+scheduleDateFilter);
    	}
		if (pgFilter.getUpdateDate() != null) {
			pm.put("updatedTime", CalendarUtil.parseDateToString(
					pgFilter.getUpdateDate(), "yyyy-MM-dd HH:mm:ss"));
		}
		// A station list in the extension filters overrides the filter's full station list.
		String channelIds = (String) extendionFilters.get(STATION_KEY);
		if (StringUtils.isEmpty(channelIds)) {
			channelIds = pgFilter.getAllStationIds();
		}
		pm.put("filterByDate", Boolean.TRUE);
		pm.put("dateFilter", scheduleDateFilter);
		pm.put("getSpecificProgram", Boolean.FALSE);
		// Channel filtering is on only when some station list is non-empty; the ids are quoted by
		// FindProgramsByFilterActionHandler.addSingleQuote and wrapped in an IN clause.
		pm.put("filterByChannels", StringUtils.isNotEmpty(channelIds));
		if (StringUtils.isNotEmpty(channelIds)) {
			pm.put("channelFilter", String.format(" in (%s) ",
					FindProgramsByFilterActionHandler.addSingleQuote(channelIds)));
		}
		pm.put("filterByHeadends", Boolean.FALSE);
		pm.put("provider_id", providerIds);
		pm.put("programStationRelatedSchedule", Boolean.TRUE);
		pm.put("filterByExpiredTime", Boolean.TRUE);
		// Only rows whose expired_time is later than the moment of this call are exported.
		pm.put("expiredTimeFilter",
				"expired_time > " + DateUtils.dateToSqlTime(new Date()));
		// Passed on as whatever object the client sent, or null when the key is absent.
		pm.put("onlyExportUpdatedData", extendionFilters.get("onlyExportUpdatedData"));
		return pm;
	}

	/**
	 * Selects schedules that overlap the window: those starting before its end and ending, at
	 * start plus duration seconds, after its start. For a 10:00–12:00 window, a schedule at 09:30
	 * lasting 3600 s ends at 10:30 and is included, while one starting at 12:00 is not.
	 */
	private String buildUpDateFilterSql(String scheduleStartStr,
			String scheduleEndStr) {
		StringBuilder sql = new StringBuilder();
		sql.append(" s.START_TIME < ")
			.append(scheduleEndStr)
			.append(" and s.START_TIME + duration * interval '1 second' > ")
			.append(scheduleStartStr);
		return sql.toString();
	}
	
}
