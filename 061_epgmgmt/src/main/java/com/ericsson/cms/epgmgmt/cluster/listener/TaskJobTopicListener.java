/*
 * Receives job messages from a Hazelcast topic and, when one asks to cancel a task that still
 * exists, stops that task's job running on this node.
 */
package com.ericsson.cms.epgmgmt.cluster.listener;

import com.ericsson.cms.epgmgmt.cluster.message.TaskJobTopicMessage;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.hazelcast.core.MessageListener;

import org.springframework.beans.factory.annotation.Autowired;

public class TaskJobTopicListener implements MessageListener<TaskJobTopicMessage>
{

	private ITaskJobExecutor executor;

	private ITaskManager taskManager;

	@Autowired
	public void setTaskManager(ITaskManager taskManager)
	{
		this.taskManager = taskManager;
	}

	@Autowired
	public void setExecutor(ITaskJobExecutor executor)
	{
		this.executor = executor;
	}

	@Override
	public void onMessage(TaskJobTopicMessage message)
	{
		Task task = taskManager.getTask(message.getTaskId());
		// Only CANCEL is acted on; IS_CANCELABLE, STOP_SCHEDULE and SCHEDULE messages pass with no
		// effect. The task is looked up first, so a cancel for a task the manager no longer
		// returns stops nothing.
		if (task != null && message.getMessageType().equals(TaskJobTopicMessage.CANCEL))
		{
			executor.stopLocalJobForTask(message.getTaskId());
		}
	}

}
