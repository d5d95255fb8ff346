/*
 * Turns an export task's settings into SQL filter fragments and query models for a primary
 * provider and a supplemental provider. Callers must run init first. It copies manual trigger
 * settings, merges every PublishFilters JSON entry into exportSettingMap, derives the schedule
 * window, updated-time mode and selective hours, and reads the additional-provider and
 * graphic-export flags. The station, headend and time getters prefer the copied trigger values and
 * fall back to the configured export settings. createPrimaryModel combines these results. It calls
 * the job manager only for the last-distribution mode, so setJobManager must be called before
 * that.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.util.DateUtils;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.ericsson.cms.epgmgmt.utility.time.CalendarUtil;
import com.ericsson.epgmgr.plugin.ExportTaskInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

public class PublishFilterSource {
    private static Logger logger = LoggerFactory.getLogger(PublishFilterSource.class);

    private static final String PUBLISHER_FILTERS_KEY = "PublishFilters";

    private static final String ADDITIONAL_PROVIDER_ID_KEY = "AdditionalProviderId";

    private static final String ADDITIONAL_PROVIDER_DATA_KEY = "AdditionalProviderData";

    private static final String USE_ADDITIONAL_PROVIDER_KEY = "UseAdditionalProvider";

    private static final String SELECTIVE_HOUR_KEY = "SelectiveHour";

    private static final String PROGRAM_KEY = "Program";

    private static final String STATION_KEY = "Station";

    private static final String HEADEND_KEY = "Headend";

    private static final String SCHEDULE_TIME_KEY = "ScheduleTime";

    private static final String SCHEDULE_BY_DAY = "ByDay";

    private static final String SCHEDULE_BY_WEEK = "ByWeek";

    private static final String SCHEDULE_BY_MONTH = "ByMonth";

    private static final String SCHEDULE_BY_SPECIFY_TIME = "BySpecifyTime";

    private static final String INCLUDE_VALUE_KEY = "Include";

    private static final String EXCLUDE_VALUE_KEY = "Exclude";

    /**
     * Joins a filter key and a value key into map keys such as "Station-Include", and also
     * separates the two bounds of a selective-hour range such as "6-12".
     */
    private static final String KEY_SPLIT_SYMBOL = "-";

    public static final String UPDATED_TIME_KEY = "UpdatedTime";

    public static final String UPDATED_TIME_HOUR_KEY = "ByHour";

    public static final String UPDATED_TIME_SPECIFY_KEY = "ByTime";

    public static final String UPDATED_TIME_LAST_DISTRIBUTION_KEY = "ByCondition";

    /**
     * createPrimaryModel replaces this ByCondition value with the end time of the task's last
     * finished job.
     */
    public static final String UPDATED_TIME_LAST_DISTRIBUTION_VALUE = "LASTDISTRIBUTION";

    public static final String EXPORT_CONFIG = "ExportConfig";
    
    public static final String EXPORT_OUTPUT_GRAPHIC_INFO = "ExportOutputGraphicInformation";

    private static final String COMMA = ",";

    /**
     * Starts empty and is filled only for manual triggers, so for other trigger types the
     * REST-style lookups find nothing and the configured export settings apply.
     */
    private Map<String, String> triggerSetting = new HashMap<String, String>();

    /**
     * Holds the schedule window bounds as strings set by the schedule handlers; getStartTime and
     * getEndTime convert them before use.
     */
    private String startTime;

    private String endTime;

    /**
     * At most one of the three updated-time fields is set, because
     * setScheduleStartAndEndTimeFromDB checks their keys in an else-if chain.
     */
    private String updatedFixationHour;

    private String updatedSpecifyTime;

    private String updatedLastDistribution;

    /**
     * Stays null when no "SelectiveHour-Include" values are configured.
     */
    private Set<Integer> selectiveHours;

    private boolean useAdditionalProvider;

    private long additionalProvderId;

    private List<String> additionalProviderDatas = new ArrayList<String>();
    
    /**
     * Stays true unless an ExportConfig task setting overrides it.
     */
    private boolean exportGraphicInfo = true;

    /**
     * Maps keys such as "Station-Include" to their value lists. When several PublishFilters
     * entries hold the same key, putAll lets the later entry win.
     */
    private Map<String, List<String>> exportSettingMap;

    private IJobManager jobManager;

    private ExportTaskInfo task;

    /**
     * @param task
     *            the export task
     */
    public void init(ExportTaskInfo task) {
        // Spring's Assert throws IllegalArgumentException here, before any field is touched.
        Assert.notNull(task, "ExportTaskInfo cannot be null");

        this.task = task;
        // Initialize export setting map
        exportSettingMap = new HashMap<String, List<String>>();

        // Only manually triggered tasks copy their trigger settings. getRawProviderId still reads
        // the task's trigger settings directly for every trigger type.
        if (TaskTriggerTypeEnum.MANUAL.name().equals(task.getTriggerType())) {
            triggerSetting.putAll(task.getTriggerSetting());
        }

        // Nothing more to parse without task settings
        if (CollectionUtils.isEmpty(task.getTaskSetting())) {
            // Returning here leaves the schedule window, updated time, selective hours and
            // additional-provider fields at their defaults, and parseSetting is skipped.
            return;
        }

        for (Map.Entry<String, String> ts : task.getTaskSetting().entrySet()) {
            if (!PUBLISHER_FILTERS_KEY.equals(ts.getKey())) {
                continue;
            }

            String jasonStr = ts.getValue();
            if (StringUtils.isEmpty(jasonStr)) {
                continue;
            }

            // Each entry's JSON is parsed into key-to-list pairs and merged into the map that the
            // schedule and filter lookups read.
            exportSettingMap.putAll(JsonUtil.parseJsonToListMap(jasonStr));
        }
        // Set time in memory field by export setting DB value,
        // should call this method after task setting initialized.
        setScheduleStartAndEndTimeFromDB();
        // Set selectiveHours in memory field by export setting DB value,
        // should call this method after task setting initialized.
        getSelectiveHourFromDB();
        // parse task settings to object fields.
        parseSetting();
    }

    /**
     * Parses every task setting value as a JSON map and reads the entry whose name matches the
     * setting key. The casts require a boolean or a string in the JSON; a value of another type
     * throws ClassCastException. An absent boolean throws NullPointerException when it is unboxed.
     */
    private void parseSetting() {
        for (Map.Entry<String, String> ts : task.getTaskSetting().entrySet()) {
            String key = ts.getKey();
            Map<String, Object> setting = JsonUtil.parseJsonToMapQuietly(ts.getValue());
            if (USE_ADDITIONAL_PROVIDER_KEY.equals(key)) {
                this.useAdditionalProvider = (boolean) setting.get(USE_ADDITIONAL_PROVIDER_KEY);
            } else if (ADDITIONAL_PROVIDER_ID_KEY.equals(key)) {
                // The id is stored as a JSON string, so a non-numeric value throws
                // NumberFormatException.
                this.additionalProvderId = Long.parseLong((String) setting.get(ADDITIONAL_PROVIDER_ID_KEY));
            } else if (ADDITIONAL_PROVIDER_DATA_KEY.equals(key)) {
                String datas = (String) setting.get(ADDITIONAL_PROVIDER_DATA_KEY);
                // For example, "a,b" becomes ["a", "b"]. Arrays.asList returns a fixed-size list,
                // so callers cannot add to it.
                String[] dataArr = datas.split(COMMA);
                this.additionalProviderDatas = Arrays.asList(dataArr);
            } else if (EXPORT_CONFIG.equalsIgnoreCase(key)) {
                this.exportGraphicInfo = (boolean) setting.get(EXPORT_OUTPUT_GRAPHIC_INFO);
            } 
        }
    }

    public boolean useAdditionalProvder() {
        return this.useAdditionalProvider;
    }

    public long getAdditionalProviderId() {
        return this.additionalProvderId;
    }

    public List<String> getAdditionalProviderData() {
        return this.additionalProviderDatas;
    }

    public Set<Integer> getSelectiveHours() {
        return this.selectiveHours;
    }

    public long getRawProviderId() {
        // A missing provider id passes null to Long.parseLong, which throws NumberFormatException.
        return Long.parseLong(task.getTriggerSetting().get("trigger.setting.provider.id"));
    }

    public String getProviderId() {
        // For example, provider id 42 yields " = '42' ".
        return String.format(" = %s ", addQuotesOnId(String.valueOf(getRawProviderId())));
    }

    public String getStationId() {
        return getFilterSql(STATION_KEY);

    }

    public String getHeadendId() {
        return getFilterSql(HEADEND_KEY);

    }

    public String getExcludeProgram() {
        // Returns the sorted Program-Exclude values joined with commas. createPrimaryModel reads
        // this result as a boolean flag.
        return getExportSetting(PROGRAM_KEY, EXCLUDE_VALUE_KEY);
    }

    /**
     * Expands each "from-to" value into whole hours, with the end excluded. For example, "6-9"
     * gives 6, 7 and 8, and "22-0" gives 22 and 23 because an end of 0 counts as 24. A value
     * without "-" throws ArrayIndexOutOfBoundsException, and a non-number throws
     * NumberFormatException.
     */
    private void getSelectiveHourFromDB() {
        List<String> selectiveHourValueList = null;
        Set<String> keys = exportSettingMap.keySet();
        if (CollectionUtils.isEmpty(keys)) {
            return;
        }
        String selectiveHourKey = SELECTIVE_HOUR_KEY + KEY_SPLIT_SYMBOL + INCLUDE_VALUE_KEY;
        if (keys.contains(selectiveHourKey)) {
            selectiveHourValueList = exportSettingMap.get(selectiveHourKey);
        }
        if (CollectionUtils.isEmpty(selectiveHourValueList)) {
            return;
        }

        selectiveHours = new HashSet<Integer>();
        for (String hour : selectiveHourValueList) {
            String[] hourArray = hour.split(KEY_SPLIT_SYMBOL);
            int fromHour = Integer.parseInt(hourArray[0]);
            int toHour = Integer.parseInt(hourArray[1]);
            if (toHour == 0) {
                toHour = 24;
            }
            for (int i = fromHour; i < toHour; i++) {
                selectiveHours.add(i);
            }
        }
    }

    private void setScheduleStartAndEndTimeFromDB() {
        Set<String> keys = exportSettingMap.keySet();
        if (CollectionUtils.isEmpty(keys)) {
            return;
        }

        String scheduleDayKey = SCHEDULE_TIME_KEY + KEY_SPLIT_SYMBOL + SCHEDULE_BY_DAY;
        String scheduleMonthKey = SCHEDULE_TIME_KEY + KEY_SPLIT_SYMBOL + SCHEDULE_BY_MONTH;
        String scheduleWeekKey = SCHEDULE_TIME_KEY + KEY_SPLIT_SYMBOL + SCHEDULE_BY_WEEK;
        String scheduleSpecifyTimeKey = SCHEDULE_TIME_KEY + KEY_SPLIT_SYMBOL + SCHEDULE_BY_SPECIFY_TIME;

        String updateFixationHourKey = UPDATED_TIME_KEY + KEY_SPLIT_SYMBOL + UPDATED_TIME_HOUR_KEY;
        String updateSpecifyTimeKey = UPDATED_TIME_KEY + KEY_SPLIT_SYMBOL + UPDATED_TIME_SPECIFY_KEY;
        String updateLastDistributionKey = UPDATED_TIME_KEY + KEY_SPLIT_SYMBOL + UPDATED_TIME_LAST_DISTRIBUTION_KEY;

        // Only the first matching schedule key applies, checked in the order day, month, week,
        // specified time. The updated-time keys below follow the same first-match rule.
        if (keys.contains(scheduleDayKey)) {
            handleScheduleDay(exportSettingMap.get(scheduleDayKey));
        } else if (keys.contains(scheduleMonthKey)) {
            handleScheduleMonth(exportSettingMap.get(scheduleMonthKey));
        } else if (keys.contains(scheduleWeekKey)) {
            handleScheduleWeek(exportSettingMap.get(scheduleWeekKey));
        } else if (keys.contains(scheduleSpecifyTimeKey)) {
            handleScheduleByTimerange(exportSettingMap.get(scheduleSpecifyTimeKey));
        }

        if (keys.contains(updateFixationHourKey)) {
            handleFixationHour(exportSettingMap.get(updateFixationHourKey));
        } else if (keys.contains(updateSpecifyTimeKey)) {
            handleSpecifyTime(exportSettingMap.get(updateSpecifyTimeKey));
        } else if (keys.contains(updateLastDistributionKey)) {
            handleLastDistribution(exportSettingMap.get(updateLastDistributionKey));
        }
    }

    /**
     * Expects the list [daysInPast, daysInFuture]. A list with one element throws
     * IndexOutOfBoundsException on the second get.
     */
    private void handleScheduleDay(List<String> scheduleTimeValueList) {
        if (!CollectionUtils.isEmpty(scheduleTimeValueList)) {
            String daysInPast = scheduleTimeValueList.get(0);
            String daysInFuture = scheduleTimeValueList.get(1);
            this.startTime = CalendarUtil.getDayStart(Integer.parseInt(daysInPast));
            this.endTime = CalendarUtil.getDayEnd(Integer.parseInt(daysInFuture));
        }
    }

    private void handleScheduleMonth(List<String> scheduleTimeValueList) {
        if (!CollectionUtils.isEmpty(scheduleTimeValueList)) {
            int monthDelta = Integer.parseInt(scheduleTimeValueList.get(0));
            this.startTime = CalendarUtil.getMonthStart(monthDelta);
            this.endTime = CalendarUtil.getMonthEnd(monthDelta);
        }
    }

    private void handleScheduleWeek(List<String> scheduleTimeValueList) {
        if (!CollectionUtils.isEmpty(scheduleTimeValueList)) {
            int weekDelta = Integer.parseInt(scheduleTimeValueList.get(0));
            // The special value 101 turns the window into a two-week span, from the start of the
            // current week to the end of the next week.
            if (weekDelta == 101) {// 101 spans the current and the next week
                this.startTime = CalendarUtil.getWeekStart(0);
                this.endTime = CalendarUtil.getWeekEnd(1);
            } else {
                this.startTime = CalendarUtil.getWeekStart(weekDelta);
                this.endTime = CalendarUtil.getWeekEnd(weekDelta);
            }
        }
    }

    /**
     * Both bounds are stored unchanged, so they must already be in the standard format that
     * getTimeInLocalString parses.
     */
    private void handleScheduleByTimerange(List<String> scheduleTimeValueList) {
        if (!CollectionUtils.isEmpty(scheduleTimeValueList)) {
            this.startTime = scheduleTimeValueList.get(0);
            this.endTime = scheduleTimeValueList.get(1);
        }
    }

    private void handleFixationHour(List<String> scheduleTimeValueList) {
        if (!CollectionUtils.isEmpty(scheduleTimeValueList)) {
            this.updatedFixationHour = scheduleTimeValueList.get(0);
        }
    }

    private void handleSpecifyTime(List<String> scheduleTimeValueList) {
        if (!CollectionUtils.isEmpty(scheduleTimeValueList)) {
            this.updatedSpecifyTime = scheduleTimeValueList.get(0);
        }
    }

    private void handleLastDistribution(List<String> scheduleTimeValueList) {
        if (!CollectionUtils.isEmpty(scheduleTimeValueList)) {
            this.updatedLastDistribution = scheduleTimeValueList.get(0);
        }
    }

    /**
     * Builds the SQL filter for the given key, preferring the trigger
     * settings over the configured export settings.
     * 
     * @param filterKey
     *            the filter key, e.g. Station or Headend
     */
    private String getFilterSql(String filterKey) {
        // A non-empty trigger-setting filter wins, and the configured Include or Exclude lists are
        // consulted only when it is empty.
        String rest = getRestFilterSql(filterKey);
        if (StringUtils.isNotEmpty(rest)) {
            return rest;
        }
        return getConfigFilterSql(filterKey);

    }

    /**
     * Only station ids carry an include or exclude type, so a headend trigger filter is always an
     * include.
     */
    private String getRestFilterSql(String filterKey) {
        if (triggerSetting == null) {
            return null;
        }
        String filterSql = null;
        boolean isIncludeFilter = true;
        if (filterKey.equals(STATION_KEY)) {
            // Per commons-lang behaviour, split drops empty tokens, so "1,,2," is normalised to
            // "1,2", and a null id string stays null.
            filterSql = restStyle2DBStyle(triggerSetting.get("trigger.setting.station.id"));
            isIncludeFilter = isIncludeStationIdFilter(triggerSetting.get("trigger.setting.station.id.filter.type"));
        } else if (filterKey.equals(HEADEND_KEY)) {
            filterSql = restStyle2DBStyle(triggerSetting.get("trigger.setting.headend.id"));

        }

        if (StringUtils.isEmpty(filterSql)) {
            return null;
        }
        filterSql = addQuotesOnId(filterSql);

        logger.debug("filterSql:" + filterSql);
        if (isIncludeFilter) {
            // For example, station ids "1,2" with an include type give " in ('1','2')".
            return String.format(" in (%s)", filterSql);
        } else {
            return String.format(" not in (%s)", filterSql);

        }

    }

    private String restStyle2DBStyle(String ids) {
        String[] array = StringUtils.split(ids, COMMA);
        return StringUtils.join(array, COMMA);
    }

    /**
     * Include wins over exclude. A single value uses = or !=, and several values use in or not in.
     * For example, Station-Include ["B", "A"] is sorted to "A,B" and gives " in ('A','B')".
     */
    private String getConfigFilterSql(String filterKey) {
        String includeSetting = getExportSetting(filterKey, INCLUDE_VALUE_KEY);
        if (StringUtils.isNotEmpty(includeSetting)) {
            if (!isMultiValue(includeSetting)) {
                return String.format(" = %s ", addQuotesOnId(includeSetting));
            }
            return String.format(" in (%s)", addQuotesOnId(includeSetting));
        }
        String excludeSetting = getExportSetting(filterKey, EXCLUDE_VALUE_KEY);
        if (StringUtils.isNotEmpty(excludeSetting)) {
            if (!isMultiValue(excludeSetting)) {
                return String.format(" != %s ", addQuotesOnId(excludeSetting));
            }
            return String.format(" not in (%s)", addQuotesOnId(excludeSetting));
        }

        return null;
    }

    private boolean isMultiValue(String value) {
        return value.contains(COMMA) ? true : false;
    }

    private String addQuotesOnId(String ids) {
        String[] idArray = StringUtils.split(ids, COMMA);
        // A null input, or one made only of commas, yields null instead of an empty literal list.
        if (null == idArray || idArray.length == 0) {
            return null;
        }
        String ret = "";
        for (String id : idArray) {
            // escape embedded quotes so an id cannot break out of the SQL literal
            ret += "'" + id.replace("'", "''") + "',";
        }
        // Removes the comma left after the last quoted id.
        if (ret.endsWith(COMMA)) {
            ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }

    private String getExportSetting(String filterKey, String valueKey) {
        String keyInMap = filterKey + KEY_SPLIT_SYMBOL + valueKey;
        List<String> filterIdList = exportSettingMap.get(keyInMap);
        if (!CollectionUtils.isEmpty(filterIdList)) {
            // The sort is done in place, so the list stored in exportSettingMap stays sorted for
            // later calls.
            Collections.sort(filterIdList);
        }
        // A missing key gives a null list, and per commons-lang behaviour the join then returns
        // null.
        return StringUtils.join(filterIdList, COMMA);
    }

    /**
     * A trigger start time takes precedence over the schedule. If only a trigger end time is
     * given, the start returns "", which keeps createPrimaryModel from adding a date filter.
     */
    public String getStartTime() {
        if (triggerSetting != null) {
            String queryTime = triggerSetting.get("trigger.setting.start.time");
            if (StringUtils.isNotEmpty(queryTime)) {
                return getTimeInLocalString(queryTime);
            }
            if (StringUtils.isNotBlank(triggerSetting.get("trigger.setting.end.time"))) {
                return "";
            }
        }
        return getTimeInLocalString(this.startTime);
    }

    /**
     * This mirrors getStartTime. An end returns "" when only a trigger start time is present.
     */
    public String getEndTime() {
        if (triggerSetting != null) {
            String queryTime = triggerSetting.get("trigger.setting.end.time");
            if (StringUtils.isNotEmpty(queryTime)) {
                return getTimeInLocalString(queryTime);
            }
            if (StringUtils.isNotBlank(triggerSetting.get("trigger.setting.start.time"))) {
                return "";
            }
        }
        return getTimeInLocalString(this.endTime);
    }

    private String getTimeInLocalString(String time) {
        // Null or empty times stay null. Other values are parsed in the standard format and
        // re-rendered with the timezone.
        return StringUtils.isEmpty(time) ? null : CalendarUtil.getTimestampWitTimezoneByDate(CalendarUtil.getDateByStandardFormat(time));
    }

    /**
     * Resolves the updated-time threshold with a fixed-hour offset first, then a specified time,
     * then the last-distribution marker. For example, a fixed-hour value of "1.5" gives the
     * current time minus 90 minutes. An unparseable value falls back to 0 and gives the current
     * time.
     */
    public String getUpdatedTime() {
        if (updatedFixationHour != null) {
            float hour = parseToFloat(updatedFixationHour, 0f);
            Calendar now = Calendar.getInstance();
            now.add(Calendar.MINUTE, -(int) (60f * hour));
            return CalendarUtil.parseDateToString(now, "yyyy-MM-dd HH:mm:ss");
        }
        if (updatedSpecifyTime != null) {
            return updatedSpecifyTime;
        }
        if (updatedLastDistribution != null) {
            return updatedLastDistribution;
        }
        return null;

    }

    /**
     * Any exception, including the NullPointerException that Float.parseFloat throws on null,
     * returns the default.
     */
    public float parseToFloat(String value, float defaultValue) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
            return defaultValue;
        }
    }

    public boolean isExportGraphicInfo() {
        logger.debug("exportGraphicInfo:"+exportGraphicInfo);
        return exportGraphicInfo;
    }

    /**
     * Create primary provider model
     */
    public Map<String, Object> createPrimaryModel() {
        String channelIds = getStationId();
        String headendIds = getHeadendId();
        String updatedTime = getUpdatedTime();
        HashMap<String, Object> primaryModel = new HashMap<String, Object>();
        primaryModel.put("getSpecificProgram", false);
        primaryModel.put("filterByChannels", StringUtils.isNotEmpty(channelIds));
        primaryModel.put("channelFilter", channelIds);
        primaryModel.put("filterByHeadends", StringUtils.isNotEmpty(headendIds));
        primaryModel.put("headendFilter", headendIds);
        primaryModel.put("provider_id", getProviderId());
        // Boolean.parseBoolean is true only for "true" in any case, so a null or other
        // Program-Exclude value gives false.
        primaryModel.put("programStationRelatedSchedule", Boolean.parseBoolean(getExcludeProgram()));
        primaryModel.put("filterByExpiredTime", Boolean.TRUE);
        // The expiry cut-off is the moment the model is built, so only items not yet expired are
        // selected.
        primaryModel.put("expiredTimeFilter", "expired_time > " + DateUtils.dateToSqlTime(new Date()));
        if (!StringUtils.isBlank(updatedTime)) {
            // Resolving this marker calls the job manager, so setJobManager must be called before
            // this point.
            if (UPDATED_TIME_LAST_DISTRIBUTION_VALUE.equals(updatedTime)) {
                updatedTime = getTaskLastFinishedTime(task.getTaskId());
            }
            primaryModel.put("updatedTime", updatedTime);
        }
        String st = getStartTime();
        String et = getEndTime();
        // The date filter is added only when both bounds are non-empty. A one-sided trigger time
        // returns "" for the other bound and turns the filter off.
        if (StringUtils.isNotEmpty(st) && StringUtils.isNotEmpty(et)) {
            String filter = String.format(" s.START_TIME >= %s and s.START_TIME <= %s", DateUtils.strToSqlTimeWitTimezoneByDate(st),
                    DateUtils.strToSqlTimeWitTimezoneByDate(et));

            primaryModel.put("filterByDate", Boolean.TRUE);
            primaryModel.put("dateFilter", filter);
        } else {
            primaryModel.put("filterByDate", Boolean.FALSE);
        }
        return primaryModel;
    }

    /**
     * Create supplemental provider model
     */
    public Map<String, Object> createSupplementalModel() {
        HashMap<String, Object> supplementalModel = new HashMap<String, Object>();

        // For example, an additional provider id of 7 gives "in ('7')". The id is 0 when no
        // AdditionalProviderId setting was parsed.
        supplementalModel.put("provider_id", String.format("in ('%d')", getAdditionalProviderId()));

        supplementalModel.put("filterByChannels", false);
        supplementalModel.put("filterByHeadends", false);
        supplementalModel.put("filterByDate", false);
        supplementalModel.put("programStationRelatedSchedule", false);
        supplementalModel.put("getSpecificProgram", false);
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // Date(0) is the epoch rendered in the default timezone, so this updated-time bound admits
        // every update.
        String earliestDate = sdf.format(new Date(0));
        supplementalModel.put("updatedTime", earliestDate);
        supplementalModel.put("filterByExpiredTime", Boolean.TRUE);
        supplementalModel.put("expiredTimeFilter", "expired_time > " + DateUtils.dateToSqlTime(new Date()));

        return supplementalModel;
    }

    private String getTaskLastFinishedTime(long taskId) {
        // Uses the end date of the first job returned. If the task has no finished jobs, it falls
        // back to the beginning of the epoch, which admits every update.
        List<JobEntity> jts = jobManager.findFinishedJobByTask(taskId);
        if (CollectionUtils.isEmpty(jts)) {
            return CalendarUtil.parseDateToString(CalendarUtil.getTheBeginningOfEpoch(), "yyyy-MM-dd HH:mm:ss");
        }
        return CalendarUtil.parseDateToString(jts.get(0).getEndDate(), "yyyy-MM-dd HH:mm:ss");
    }

    public void setJobManager(IJobManager jobManager) {
        this.jobManager = jobManager;
    }
    
    /**
     * A null type means include. Any other value counts as include only when it matches the
     * INCLUDE filter type, ignoring case, so any unmatched text becomes an exclude.
     */
    public boolean isIncludeStationIdFilter(String type){//Default use include option
        if(type == null){
            return true;
        }else{
            return EPGExecuteExportSetting.FilterType.INCLUDE.toString().equalsIgnoreCase(type);
        }
    }
}
