/*
 * Decides whether a failed job's task should be started again: the task must exist and be enabled,
 * and its trigger must be manual, scheduled, or a frequency of at least one day.
 */
package com.ericsson.cms.epgmgmt.job.recovery;

import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.job.JobDto;
import com.ericsson.cms.epgmgmt.service.ITaskManager;

import org.springframework.beans.factory.annotation.Autowired;

public class RecoverJobChecker {
	private static final int SECONDS_IN_A_DAY = 24 * 60 * 60;
	
	private ITaskManager taskManager;
	
	public RecoverJobChecker() {
		super();
	}
	
	/**
	 * For FREQUENCY the value is parsed as seconds: "3600" gives false and "86400" gives true. A
	 * non-numeric value makes Integer.valueOf throw NumberFormatException.
	 */
	private boolean isTriggerTypeNeedRecover(TaskTriggerTypeEnum type, String triggerValue) {
		return type == TaskTriggerTypeEnum.MANUAL
				|| type == TaskTriggerTypeEnum.SCHEDULE
				|| (type == TaskTriggerTypeEnum.FREQUENCY
						&& Integer.valueOf(triggerValue) >= SECONDS_IN_A_DAY);
	}
	
	/**
	 * The overload reads only the task id from the JobDto built here.
	 */
	public boolean shouldRecover(JobEntity job) {
		JobDto dto = new JobDto();
		dto.setTaskId(job.getTaskId()).setType(job.getType()).setStart(job.getStartDate());
		
		return shouldRecover(dto);
	}
	
	public boolean shouldRecover(JobDto job) {
		if (job == null) {
			return false;
		}
		
		Task t = taskManager.getTask(job.getTaskId());
		
		if (t == null || !t.isEnabled()) {
			return false;
		}
		
		return isTriggerTypeNeedRecover(t.getTriggerType(), t.getTriggerValue());
	}

	@Autowired
	public void setTaskManager(ITaskManager taskManager) {
		this.taskManager = taskManager;
	}
	
}
