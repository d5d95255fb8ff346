/*
 * Mutable holder for one export task: partner and task ids, task name, trigger type, two string
 * setting maps, a shared context map, a DataSource and an ETV format string. Callers fill it
 * through setters and then hand it on, for example to IEPGManagerPublisher.setExportTaskInfo. Both
 * setting maps are created lazily on first read, so their getters never return null.
 */
package com.ericsson.epgmgr.plugin;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

public class ExportTaskInfo {
	
	public static final String KEY_TRIGGER_SETTING_STATION_ID_FILTER_TYPE = "trigger.setting.station.id.filter.type";
	public static final String KEY_TRIGGER_SETTING_STATION_ID = "trigger.setting.station.id";
	public static final String KEY_TRIGGER_SETTING_HEADEND_ID = "trigger.setting.headend.id";
	public static final String KEY_TRIGGER_SETTING_START_TIME = "trigger.setting.start.time";
	public static final String KEY_TRIGGER_SETTING_END_TIME = "trigger.setting.end.time";
	public static final String KEY_TRIGGER_SETTING_PROVIDER_ID = "trigger.setting.provider.id";

	private long partnerId;
	private long taskId;
	private String taskName;
	private String triggerType;
	private Map<String, String> taskSetting;
	private Map<String, String> triggerSetting;
	/**
	 * Created together with the object and has no setter, so every caller of getContext reads and
	 * changes this one map.
	 */
	private Map<String, Object> context = new HashMap<String, Object>();
	private DataSource dataSource;//EPG_DB DataSource
	private String etvFormat;

	public long getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(long partnerId) {
		this.partnerId = partnerId;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	/**
	 * Creates an empty HashMap on the first call when none is set, so callers get a live, non-null
	 * map they can add entries to. A null passed to setTaskSetting is replaced the same way on the
	 * next read.
	 */
	public Map<String, String> getTaskSetting() {
		if (taskSetting == null) {
			taskSetting = new HashMap<String, String>();
		}
		return taskSetting;
	}

	public void setTaskSetting(Map<String, String> taskSetting) {
		this.taskSetting = taskSetting;
	}

	/**
	 * Uses the same lazy creation as getTaskSetting, so the result is never null.
	 */
	public Map<String, String> getTriggerSetting() {
		if (triggerSetting == null) {
			triggerSetting = new HashMap<String, String>();
		}
		return triggerSetting;
	}

	public void setTriggerSetting(Map<String, String> triggerSetting) {
		this.triggerSetting = triggerSetting;
	}

	public String getTriggerType() {
		return triggerType;
	}

	public void setTriggerType(String triggerType) {
		this.triggerType = triggerType;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public String getEtvFormat() {
		return etvFormat;
	}

	public void setEtvFormat(String etvFormat) {
		this.etvFormat = etvFormat;
	}

	public Map<String, Object> getContext() {
		return context;
	}

	/**
	 * Builds a label for messages; for example, name daily and id 7 give [Name:daily, Id:7], and
	 * an unset name prints as null.
	 */
	public String getTaskIdPhase() {
		return "[Name:" + getTaskName() + ", Id:" + getTaskId() + "]";
	}
}
