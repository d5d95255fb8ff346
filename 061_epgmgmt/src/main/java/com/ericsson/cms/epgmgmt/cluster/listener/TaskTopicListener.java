/*
 * Keeps this node's schedules and running jobs in step with task create, update and delete
 * messages from a Hazelcast topic. Each message carries only a task id, so create and update
 * reload the current task through the task manager before driving the scheduler and the local
 * executor. Create schedules the task, update stops and then reschedules it, and delete only stops
 * it. A task is put on the schedule only when it is enabled and not manual.
 */
package com.ericsson.cms.epgmgmt.cluster.listener;

import com.ericsson.cms.epgmgmt.cluster.message.TaskTopicMessage;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.service.ScheduleException;
import com.ericsson.cms.epgmgmt.service.TaskJobScheduler;
import com.hazelcast.core.MessageListener;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class TaskTopicListener implements MessageListener<TaskTopicMessage>
{
	private static Logger logger = Logger.getLogger(TaskTopicListener.class);

	private TaskJobScheduler taskJobScheduler;

	private ITaskJobExecutor taskJobExecutor;

	private ITaskManager taskManager;

	@Override
	public void onMessage(TaskTopicMessage message)
	{
		switch (message.getOperationType())
		{
			case CREATE:
				doCreate(message.getTaskId());
				break;

			case UPDATE:
				doUpdate(message.getTaskId());
				break;

			case DELETE:
				doDelete(message.getTaskId());
				break;

			default:
				// Operation types other than CREATE, UPDATE and DELETE are logged and dropped.
				logger.warn("Unknow operation type: " + message.getOperationType());
				break;
		}

	}

	private void doCreate(long taskId)
	{
		Task task = taskManager.getTask(taskId);
		if (task == null)
		{
			logger.warn("Cannot find task[" + taskId + "]");
			return;
		}
		// A newly created task is scheduled only when it is enabled and not manual. Nothing is
		// stopped first, because no schedule exists yet for a new id.
		if (task.isEnabled() && !task.isManual())
		{
			taskJobScheduler.scheduleTask(task);
		}
	}

	private void doUpdate(long taskId)
	{
		Task task = taskManager.getTask(taskId);
		if (task == null)
		{
			logger.warn("Cannot find task[" + taskId + "]");
			return;
		}
		// The old schedule and any local run are stopped before rescheduling, so the old settings
		// do not keep running beside the new ones. If stopScheduleTask throws ScheduleException,
		// stopLocalJobForTask is skipped, but the task is still rescheduled below.
		try
		{
			taskJobScheduler.stopScheduleTask(taskId);
			taskJobExecutor.stopLocalJobForTask(taskId);

		}
		catch (ScheduleException e)
		{
			logger.error("Can't stop the task scheduler", e);
		}
		if (task.isEnabled() && !task.isManual())
		{
			taskJobScheduler.scheduleTask(task);
		}

	}

	private void doDelete(long taskId)
	{
		// No task is looked up, so deletion works from the id alone. The finally stops the local
		// job even when stopping the schedule throws; a ScheduleException is then logged by the
		// outer catch.
		try
		{
			try
			{
				taskJobScheduler.stopScheduleTask(taskId);
			}
			finally
			{
				taskJobExecutor.stopLocalJobForTask(taskId);
			}

		}
		catch (ScheduleException e)
		{
			logger.error("Can't stop the task scheduler", e);
		}
	}

	@Autowired
	public void setTaskJobScheduler(TaskJobScheduler taskJobScheduler)
	{
		this.taskJobScheduler = taskJobScheduler;
	}

	@Autowired
	public void setTaskJobExecutor(ITaskJobExecutor taskJobExecutor)
	{
		this.taskJobExecutor = taskJobExecutor;
	}

	@Autowired
	public void setTaskManager(ITaskManager taskManager)
	{
		this.taskManager = taskManager;
	}

}
