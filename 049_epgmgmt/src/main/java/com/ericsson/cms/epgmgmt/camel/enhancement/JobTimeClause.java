/*
 * Finds the finished jobs of one provider whose tasks are configured for a given enhancer, and
 * keeps the first returned job's start and end times as text. getTasksLastFinishedTime reads every
 * task setting stored under the "MEPluginName" key, keeps the task ids whose JSON setting names
 * the enhancer, and asks the job manager for finished jobs of those tasks. Only when that call
 * returns true do the two time fields hold values from this lookup, so callers should check the
 * result before reading the getters.
 */
package com.ericsson.cms.epgmgmt.camel.enhancement;

import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.TaskSetting;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.ericsson.cms.epgmgmt.utility.time.CalendarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.springframework.util.CollectionUtils;

public class JobTimeClause {

	private ITaskManager taskManager;

	private IJobManager jobManager;

	private String lastJobStartTime;

	private String lastJobEndTime;

	public JobTimeClause(ITaskManager taskManager, IJobManager jobManager) {
		this.taskManager = taskManager;
		this.jobManager = jobManager;
	}

	public String getLastJobStartTime() {
		return lastJobStartTime;
	}

	public void setLastJobStartTime(String lastJobStartTime) {
		this.lastJobStartTime = lastJobStartTime;
	}

	public String getLastJobEndTime() {
		return lastJobEndTime;
	}

	public void setLastJobEndTime(String lastJobEndTime) {
		this.lastJobEndTime = lastJobEndTime;
	}

	public void setTaskManager(ITaskManager taskManager) {
		this.taskManager = taskManager;
	}

	public void setJobManager(IJobManager jobManager) {
		this.jobManager = jobManager;
	}

	/**
	 * Get the task last finished time
	 *
	 * @param providerId
	 * @param enhancerFormatName
	 *
	 * @return if true, set the ruled task finished time
	 */
	public boolean getTasksLastFinishedTime(long providerId, String enhancerFormatName) {

		// The settings come back as JSON strings, which are matched in getTaskIdbyEnhancerName
		// before any job query is made.
		List<TaskSetting> taskSettings = taskManager.getTaskIdfromTaskSettingKey("MEPluginName");
		List<JobEntity> jts = jobManager.findFinishedJobByTasks(providerId, getTaskIdbyEnhancerName(taskSettings, enhancerFormatName));
		// On false the two time fields are left untouched, so they may still hold null or the
		// values from an earlier successful call.
		if (CollectionUtils.isEmpty(jts)) {
			return false;
		}
		// Both times use the pattern yyyy-MM-dd HH:mm:ss, with 24-hour hours and no zone or
		// milliseconds.
		lastJobEndTime = CalendarUtil.parseDateToString(jts.get(0).getEndDate(), "yyyy-MM-dd HH:mm:ss");
		lastJobStartTime = CalendarUtil.parseDateToString(jts.get(0).getStartDate(), "yyyy-MM-dd HH:mm:ss");

		return true;
	}

	/**
	 * Collects the ids of tasks whose parsed setting has an "MEPluginName" value equal to
	 * enhancerFormatName. ObjectUtils.toString turns a missing value into "", so such a setting
	 * matches only an empty name. enhancerFormatName must be non-null because equals is called on
	 * it.
	 */
	private List<Long> getTaskIdbyEnhancerName(List<TaskSetting> taskSettings, String enhancerFormatName) {
		List<Long> taskIDs = new ArrayList<Long>();
		for (TaskSetting ts : taskSettings) {
			Map<String, Object> settings = JsonUtil.parseJsonToMapQuietly(ts.getSetting());
			if (enhancerFormatName.equals(ObjectUtils.toString(settings.get("MEPluginName")))) {
				taskIDs.add(ts.getTask().getId());
			}
		}
		return taskIDs;
	}

}
