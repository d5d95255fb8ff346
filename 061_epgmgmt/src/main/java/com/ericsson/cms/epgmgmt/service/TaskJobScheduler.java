package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Task;

import java.util.Date;
import java.util.Map;

/**
 * Quartz-style task scheduling contract; lifecycle methods come from LifeCycle.
 */
public interface TaskJobScheduler extends LifeCycle {
	
	/**
	 * Schedules all Task jobs. 
	 */
	void scheduleAllTask();

	/**
	 * Schedules a task.
	 * @param task
	 * @return boolean
	 */
	boolean scheduleTask(Task task);
	
	/**
	 * scheduleOnceTask
	 * @param taskGroup
	 * @param fireTime
	 * @param jobDataMap
	 * @return boolean
	 */
	boolean scheduleOnceTask(Task taskGroup, Date fireTime, Map<String,Object> jobDataMap);
	
	/**
	 * Stops the scheduling of a task.
	 * @param taskId
	 * @throws ScheduleException
	 */

	void stopScheduleTask(long taskId) throws ScheduleException;
	
	/**
	 * Reports whether the task with this id currently has a schedule; lookup failures surface as
	 * ScheduleException.
	 */
	boolean isScheduling(long taskId) throws ScheduleException;
	
	/**
	 * get next execution time of task with its taskId
	 * 
	 * @param taskId
	 * @return long
	 */
	long getNextExecutionTime(long taskId);
	
	/**
	 * Whether the scheduler itself is running, as opposed to any single task.
	 */
	boolean isRunning();
}
