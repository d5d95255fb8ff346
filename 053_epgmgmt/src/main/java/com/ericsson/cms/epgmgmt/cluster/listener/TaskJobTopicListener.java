/*
 * Reacts to task-job topic messages by stopping this node's local job for a task when a "Cancel"
 * message arrives.
 */
package com.ericsson.cms.epgmgmt.cluster.listener;

import com.ericsson.cms.epgmgmt.cluster.message.TaskJobTopicMessage;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.hazelcast.core.Message;
import com.hazelcast.core.MessageListener;

import org.springframework.beans.factory.annotation.Autowired;

public class TaskJobTopicListener implements MessageListener<TaskJobTopicMessage> {
	private ITaskJobExecutor executor;
	private ITaskManager taskManager;
	
	@Autowired
	public void setTaskManager(ITaskManager taskManager) {
		this.taskManager = taskManager;
	}
	
	@Autowired
	public void setExecutor(ITaskJobExecutor executor) {
		this.executor = executor;
	}

	@Override
	public void onMessage(Message<TaskJobTopicMessage> message) {
		TaskJobTopicMessage topicMsg = message.getMessageObject();
		Task task = taskManager.getTask(topicMsg.getTaskId());
		// The cancel is acted on only while the task still exists in the task manager. Any other
		// message type, or a task id that no longer resolves, is ignored.
		if (task != null && topicMsg.getMessageType().equals("Cancel")) {
			executor.stopLocalJobForTask(topicMsg.getTaskId());
		}
	}

}
