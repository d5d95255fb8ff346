/*
 * Keeps this node's scheduling in step with task changes announced on the task topic. Each message
 * carries a task id and an operation type. onMessage sends CREATE, UPDATE and DELETE to handlers
 * that call the scheduler and the local job executor, and logs any other type as unknown.
 */
package com.ericsson.cms.epgmgmt.cluster.listener;

import com.ericsson.cms.epgmgmt.cluster.message.TaskTopicMessage;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.service.ScheduleException;
import com.ericsson.cms.epgmgmt.service.TaskJobScheduler;
import com.hazelcast.core.Message;
import com.hazelcast.core.MessageListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class TaskTopicListener implements MessageListener<TaskTopicMessage> {

	private static Logger logger = LoggerFactory.getLogger(TaskTopicListener.class);
	
	private TaskJobScheduler taskJobScheduler;
	private ITaskJobExecutor taskJobExecutor;
	private ITaskManager taskManager;
	
	@Override
	public void onMessage(Message<TaskTopicMessage> message) {
		TaskTopicMessage topicMsg = message.getMessageObject();
		switch (topicMsg.getOperationType()) {
		case CREATE:
			doCreate(topicMsg.getTaskId());
			break;
		case UPDATE:
			doUpdate(topicMsg.getTaskId());
			break;
		case DELETE:
			doDelete(topicMsg.getTaskId());
			break;
		default:
			logger.warn("Unknow operation type: {}", topicMsg.getOperationType());
			break;
		}
	}

	/**
	 * A created task is scheduled only if it can still be loaded and is enabled; otherwise nothing
	 * is scheduled.
	 */
	private void doCreate(long taskId) {
		Task task = taskManager.getTask(taskId);
		if (task == null) {
			logger.warn("Cannot find task[{}]", taskId);
			return;
		}
		
		if (task.isEnabled()) {
			taskJobScheduler.scheduleTask(task);
		}
	}

	/**
	 * An update first stops the old schedule and any local job, then reschedules only if the task
	 * is enabled and not manual. A ScheduleException while stopping is logged, and rescheduling
	 * still goes ahead. If the scheduler stop throws, the local job stop is skipped.
	 */
	private void doUpdate(long taskId) {
		Task task = taskManager.getTask(taskId);
		if (task == null) {
			logger.warn("Cannot find task[{}]", taskId);
			return;
		}
		try {
			taskJobScheduler.stopScheduleTask(taskId);
			taskJobExecutor.stopLocalJobForTask(taskId);
		} catch (ScheduleException e) {
			logger.error("Can't stop the task scheduler", e);
		}
		if (task.isEnabled() && !task.isManual()) {
			taskJobScheduler.scheduleTask(task);
		}
	}

	/**
	 * The finally block stops the local job even when stopping the schedule throws. The task is
	 * never loaded here, so a delete still works after the task record is gone.
	 */
	private void doDelete(long taskId) {
		try {
			try {
				taskJobScheduler.stopScheduleTask(taskId);
			} finally {
				taskJobExecutor.stopLocalJobForTask(taskId);
			}
		} catch (ScheduleException e) {
			logger.error("Can't stop the task scheduler", e);
		}
	}

	@Autowired
	public void setTaskJobScheduler(TaskJobScheduler taskJobScheduler) {
		this.taskJobScheduler = taskJobScheduler;
	}
	
	@Autowired
	public void setTaskJobExecutor(ITaskJobExecutor taskJobExecutor) {
		this.taskJobExecutor = taskJobExecutor;
	}
	
	@Autowired
	public void setTaskManager(ITaskManager taskManager) {
		this.taskManager = taskManager;
	}
	
}
