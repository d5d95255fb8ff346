/*
 * Turns a task's stored publish filters and time range into SQL filter fragments and UTC time
 * strings for an export query. init must run before any getter: it clears earlier state, keeps a
 * manual task's EPGExecuteExportSetting, merges each JSON setting stored under "PublishFilters"
 * into exportSettingMap, and derives startTime and endTime from a ScheduleTime entry. Each getter
 * then takes the first source that has a value: the manual trigger setting, then the merged task
 * settings, then, for times, day counts from configuration. Provider, station and headend getters
 * return " in (...)" or " not in (...)" with quoted ids, or null when no filter applies.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.TaskSetting;
import com.ericsson.cms.epgmgmt.util.ConfigurationServiceUtil;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.ericsson.cms.epgmgmt.utility.time.CalendarUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class PublishFilterSource {
	private static final String PUBLISHER_FILTERS_KEY = "PublishFilters";
	private static final String DAYS_IN_FUTURE="daysInFuture";
	private static final String DAYS_IN_PAST="daysInPast";
	
	private static final String PROGRAM_KEY = "Program";
	private static final String PROVIDER_KEY = "Provider";
	private static final String STATION_KEY = "Station";
	private static final String HEADEND_KEY= "Headend";
	private static final String SCHEDULE_TIME_KEY="ScheduleTime";
	private static final String SCHEDULE_BY_DAY="ByDay";
	private static final String SCHEDULE_BY_WEEK="ByWeek";
	private static final String SCHEDULE_BY_MONTH="ByMonth";
	
	private static final String INCLUDE_VALUE_KEY = "Include";
	private static final String EXCLUDE_VALUE_KEY = "Exclude";
	
	private static final String KEY_SPLIT_SYMBOL="-";
	private static final String COMMA = ",";
	
	private ConfigurationServiceUtil configurationServiceUtil;
	
	/**
	 * Set only when init receives a manual task; when set, its station, headend and times take
	 * precedence over stored settings.
	 */
	private EPGExecuteExportSetting triggerSetting = null;
	/**
	 * Range derived from a ScheduleTime entry during init; null when no such entry exists, which
	 * sends the time getters to configuration.
	 */
	private String startTime;
	private String endTime;
	
	/**
	 * Keys have the form "<Filter>-<Include|Exclude>" or "ScheduleTime-<ByDay|ByWeek|ByMonth>",
	 * each mapped to a list of string values parsed from JSON.
	 */
	private Map<String, List<String>> exportSettingMap;
	
	/**
	 * Get values from the TaskSetting
	 * The format of setting is:
	 * "ScheduleTime-ByDay" : [3,2],
	 * "Provider-Include" : [Provider-Include1, Provider-Include2],
	 * "Provider-Exclude" : [Provider-Exclude1, Provider-Exclude2],
	 * "Station-Include" : [Station-Include1, Station-Include2],
	 * "Station-Exclude" : [Station-Exclude1, Station-Exclude2],
	 * "Headend-Include" : [Headend-Include1, Headend-Include2],
	 * "Program-Exclude" : [Program-Exclude1, Program-Exclude2]
	 * 
	 * @param task Task
	 */
	public void init(Task task) {
		// Only manual tasks carry an EPGExecuteExportSetting parameter; for scheduled tasks
		// triggerSetting is set to null.
		this.triggerSetting = null;
		// Reset so values from a task passed to an earlier init do not carry into this one.
		this.startTime = null;
		this.endTime = null;
		if(task.isManual()){
			this.triggerSetting = (EPGExecuteExportSetting)task.getParameter();
		}
		
		Set<TaskSetting> taskSetting = task.getTaskSettings();
		// A fresh map per init; with no settings it stays empty and every getter falls back to
		// triggerSetting or configuration.
		exportSettingMap =  new HashMap<String,List<String>>();
		if (taskSetting == null || taskSetting.size() <= 0) {
			return;
		}

		// Settings are merged with putAll, so a key present in several "PublishFilters" settings
		// keeps whichever list is merged last, as decided by the set's iteration order.
		for (TaskSetting filterSetting : taskSetting) {
			// skip entries whose key is not the filter key
			if(!PUBLISHER_FILTERS_KEY.equals(filterSetting.getKey())){
				continue;
			}

			String jasonStr = filterSetting.getSetting();
			if (StringUtils.isEmpty(jasonStr)){
				continue;
			}

			// convert the json string to a map
			exportSettingMap.putAll(JsonUtil.parseJsonToListMap(jasonStr));
		}
		//set StartTime and EndTime from the task settings
		setScheduleStartAndEndTimeFromDB();
	}	

	public String getProviderId() {	
		return getFilterSql(PROVIDER_KEY);
	}

	public String getStationId() {
		return getFilterSql(STATION_KEY);
	}
	
	public String getHeadendId() {
		return getFilterSql(HEADEND_KEY);
	}
	
	/**
	 * Unlike the other filters, returns the sorted excluded program ids joined by commas, without
	 * SQL wrapping or quotes, or null when none are set.
	 */
	public String getExcludeProgram() {
		return getExportSetting(PROGRAM_KEY, EXCLUDE_VALUE_KEY);
	}
	
	/**
	 * Only one schedule kind is applied, checked in the order ByDay, ByMonth, ByWeek. Values must
	 * parse as ints, otherwise NumberFormatException escapes from init.
	 */
	private void setScheduleStartAndEndTimeFromDB(){
		List<String> scheduleTimeValueList = null;
		Set<String> keys = exportSettingMap.keySet();
		if(keys==null||keys.size()==0){
			return;
		}
		String dayKey = SCHEDULE_TIME_KEY+KEY_SPLIT_SYMBOL+SCHEDULE_BY_DAY;
		String monthKey = SCHEDULE_TIME_KEY+KEY_SPLIT_SYMBOL+SCHEDULE_BY_MONTH;
		String weekKey = SCHEDULE_TIME_KEY+KEY_SPLIT_SYMBOL+SCHEDULE_BY_WEEK;
		if(keys.contains(dayKey)){
			scheduleTimeValueList = exportSettingMap.get(dayKey);
			if (null!=scheduleTimeValueList && scheduleTimeValueList.size()>0){
				// ByDay needs two entries, days in the past then days in the future; with [3,2]
				// start comes from getDayStart(3) and end from getDayEnd(2).
				String daysInPast = scheduleTimeValueList.get(0);
				String daysInFuture = scheduleTimeValueList.get(1);
				
				this.startTime =CalendarUtil.getDayStart(Integer.parseInt(daysInPast));
				this.endTime = CalendarUtil.getDayEnd(Integer.parseInt(daysInFuture));
			}
		}else if(keys.contains(monthKey)){
			scheduleTimeValueList = exportSettingMap.get(monthKey);
			if (null!=scheduleTimeValueList && scheduleTimeValueList.size()>0){
				// ByMonth reads only the first entry and uses the same offset for both ends of the
				// range, as ByWeek does outside its special value.
				int monthDelta = Integer.parseInt(scheduleTimeValueList.get(0));
				this.startTime = CalendarUtil.getMonthStart(monthDelta);
				this.endTime = CalendarUtil.getMonthEnd(monthDelta);
			}
		}else if(keys.contains(weekKey)){
			scheduleTimeValueList = exportSettingMap.get(weekKey);
			if(null!=scheduleTimeValueList && scheduleTimeValueList.size()>0){
				int weekDelta = Integer.parseInt(scheduleTimeValueList.get(0));
				// 101 selects the current week through the next week
				if(weekDelta==101){
					this.startTime = CalendarUtil.getWeekStart(0);
					this.endTime = CalendarUtil.getWeekEnd(1);
				}else{
					this.startTime = CalendarUtil.getWeekStart(weekDelta);
					this.endTime = CalendarUtil.getWeekEnd(weekDelta);
				} 
			}
		}
	}
	
	/**
	 * A non-empty trigger value wins outright and stored include/exclude lists are consulted only
	 * otherwise; a manual task with headend "7" yields " in ('7')" whatever Headend-Include holds.
	 */
	private String getFilterSql(String filterKey){
		String rest = getRestFilterSql(filterKey);
		if (StringUtils.isNotEmpty(rest)) {
			return rest;
		}
		
		return getConfigFilterSql(filterKey);
	}
	
	/*
	 * Return null if there is no filter setting
	 * Only station and headend may come from REST
	 */
	private String getRestFilterSql(String filterKey){
		// Scheduled tasks have no trigger setting, so they use the stored filters.
		if (triggerSetting == null) {
			return null;
		}
		
		String filterSql = null;
		boolean isIncludeFilter = true;
		
		// Provider and any other key leave filterSql null and fall through to configuration.
		// Station follows the trigger's include flag; headend is always an include filter.
		if (filterKey.equals(STATION_KEY)) {
			filterSql = addQuotesOnId(this.restStyle2DBStyle(triggerSetting.getStationId()));
			isIncludeFilter = triggerSetting.isIncludeStationIdFilter();
		} else if (filterKey.equals(HEADEND_KEY)) {
			filterSql = addQuotesOnId(this.restStyle2DBStyle(triggerSetting.getHeadendId()));
		}
		
		if (StringUtils.isEmpty(filterSql)) {
			return null;
		}
		
		if (isIncludeFilter) {
			return String.format(" in (%s)", filterSql);
		} else {
			return String.format(" not in (%s)", filterSql);
		}
	}
	
	/**
	 * Trigger values separate ids with underscores: "12_34" becomes "12,34", which addQuotesOnId
	 * turns into "'12','34'"; null input yields null.
	 */
	private String restStyle2DBStyle(String restValue) {
		String[] array = StringUtils.split(restValue, "_");
		return StringUtils.join(array, ",");
	}
	
	
	/**
	 * Return null if there is no filter setting
	 * Otherwise the format is: in (...) or not in (...)
	 */
	private String getConfigFilterSql(String filterKey){
		// Include takes priority, so when both lists exist only the include list is applied;
		// Station-Include [b,a] gives " in ('a','b')" after sorting.
		String includeSetting = getExportSetting(filterKey, INCLUDE_VALUE_KEY);
		if (StringUtils.isNotEmpty(includeSetting)) {
			return String.format(" in (%s)", addQuotesOnId(includeSetting));
		}
		
		String excludeSetting = getExportSetting(filterKey, EXCLUDE_VALUE_KEY);
		if (StringUtils.isNotEmpty(excludeSetting)) {
			return String.format(" not in (%s)", addQuotesOnId(excludeSetting));
		}
		
		return null;
	}
	
	/*
	 * Add ' on the input string, escaping any ' inside the ids
	 * a,b,c --> 'a','b','c'
	 */
	private String addQuotesOnId(String ids) {
		// split drops empty tokens, so "a,,b" yields two ids, and null or "" returns null, which
		// callers treat as no filter.
		String[] idArray = StringUtils.split(ids, ",");
		if (idArray == null || idArray.length == 0)
			return null;
		
		String ret = "";
		
		for (String id : idArray) {
			// Doubling a single quote keeps it literal inside the SQL string, so O'Neil becomes
			// 'O''Neil'.
			ret += "'" + StringUtils.replace(id, "'", "''") + "',";
		}
		
		// remove the last , in the String
		if (ret.endsWith(",")) {
			ret = ret.substring(0, ret.length() - 1);
		}
		
		return ret;
	}
	
	/**
	 * Return a string 
	 * the string is split by ","
	 * @param filterKey String
	 * @param valueKey String 
	 * @return String specified the include filters
	 */
	private String getExportSetting(String filterKey, String valueKey) {
		// Sorts the stored list in place, so the map's list stays sorted for later calls; a
		// missing list joins to null.
		String keyInMap = filterKey + KEY_SPLIT_SYMBOL + valueKey;
		List<String> filterIdList = exportSettingMap.get(keyInMap);
		if (null != filterIdList && filterIdList.size()>0) {
			Collections.sort(filterIdList);
		} 
		return StringUtils.join(filterIdList, COMMA);
	}
	
	/**
	 * Return the start time
	 * @return String
	 */
	public String getStartTime() {
		// Trigger dates are read as yyyy-MM-dd and converted to UTC; a blank trigger date falls
		// through to the ScheduleTime range, then to the configured daysInPast.
		if (this.triggerSetting != null) {
			String queryTime = this.triggerSetting.getStartTime();
			if (StringUtils.isNotEmpty(queryTime)) {
				return CalendarUtil.getUTCTime(toDate(queryTime));
			}
		}
		
		if(StringUtils.isNotEmpty(this.startTime)){
			return this.startTime;
		}
		
		int daysInPast = configurationServiceUtil.getInt(DAYS_IN_PAST);
		return CalendarUtil.dayInPastAsUTC(daysInPast);
	}

	/**
	 * Return the end time
	 * @return String
	 */
	public String getEndTime() {
		// Same order as getStartTime, ending with the configured daysInFuture.
		if (this.triggerSetting != null) {
			String queryTime = this.triggerSetting.getEndTime();
			if (StringUtils.isNotEmpty(queryTime)) {
				return CalendarUtil.getUTCTime(toDate(queryTime));
			}
		}
		
		if(StringUtils.isNotEmpty(this.endTime)){
			return this.endTime;
		}
		int daysInFuture = configurationServiceUtil.getInt(DAYS_IN_FUTURE);
		return CalendarUtil.dayInFutureAsUTC(daysInFuture);
	}

	/**
	 * Parses a date-only string in the default time zone; unparsable text returns null, which is
	 * passed on to CalendarUtil.getUTCTime.
	 */
	private Date toDate(String dataStr) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			return sdf.parse(dataStr);
		} catch (ParseException e) {
			return null;
		}
	}
	
	@Autowired
	public void setConfigurationServiceUtil(ConfigurationServiceUtil configurationServiceUtil) {
		this.configurationServiceUtil = configurationServiceUtil;
	}
	
}
