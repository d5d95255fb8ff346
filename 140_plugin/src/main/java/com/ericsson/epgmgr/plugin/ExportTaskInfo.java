/*
 * A mutable holder for one export task's state: partner and task ids, a name, a trigger type, two
 * string settings maps, a data source, a format string and two re-order flags. Callers fill it
 * through setters and read it back through getters. The two settings maps are created lazily on
 * first get. The context map is created with the object and has no setter, so every holder of the
 * same instance shares one map.
 */
package com.ericsson.epgmgr.plugin;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

public class ExportTaskInfo {

    /**
     * These public key constants are not read anywhere inside this class.
     */
    public static final String KEY_TRIGGER_SETTING_STATION_ID_FILTER_TYPE = "trigger.setting.station.id.filter.type"; //$NON-NLS-1$
    public static final String KEY_TRIGGER_SETTING_STATION_ID = "trigger.setting.station.id"; //$NON-NLS-1$
    public static final String KEY_TRIGGER_SETTING_HEADEND_ID = "trigger.setting.headend.id"; //$NON-NLS-1$
    public static final String KEY_TRIGGER_SETTING_START_TIME = "trigger.setting.start.time"; //$NON-NLS-1$
    public static final String KEY_TRIGGER_SETTING_END_TIME = "trigger.setting.end.time"; //$NON-NLS-1$
    public static final String KEY_TRIGGER_SETTING_PROVIDER_ID = "trigger.setting.provider.id"; //$NON-NLS-1$

    private long partnerId;
    private long taskId;
    private String taskName;
    private String triggerType;
    private Map<String, String> taskSetting;
    private Map<String, String> triggerSetting;
    /**
     * The map is built eagerly and is never replaced, so entries put through getContext stay
     * visible to any code holding this object.
     */
    private Map<String, Object> context = new HashMap<String, Object>();
    private DataSource dataSource;
    private String etvFormat;
    private boolean reOrderImageId;
    private boolean reOrderNameId;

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
     * An empty map is created on the first call and then kept. The live map is returned, so puts
     * on it persist. Passing null to the setter makes the next call create a fresh empty map.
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
     * This works like getTaskSetting: an empty map is created lazily, kept, and returned as the
     * live instance, so a setter given null is refilled on the next call.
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
     * Builds a bracketed label from the name and id, for example name "daily" with id 7 gives
     * "[Name:daily, Id:7]". An unset name prints as "null" through string concatenation.
     */
    public String getTaskIdPhase() {
        return "[Name:" + getTaskName() + ", Id:" + getTaskId() + "]"; //$NON-NLS-1$
    }

    public boolean isReOrderImageId() {
        return reOrderImageId;
    }

    public void setReOrderImageId(boolean reOrderImageId) {
        this.reOrderImageId = reOrderImageId;
    }

    public boolean isReOrderNameId() {
        return reOrderNameId;
    }

    public void setReOrderNameId(boolean reOrderNameId) {
        this.reOrderNameId = reOrderNameId;
    }

}
