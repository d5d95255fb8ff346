/*
 * Serializable message that pairs a task id with one of the four type strings below and is passed
 * between cluster nodes about a task's job.
 */
package com.ericsson.cms.epgmgmt.cluster.message;

import java.io.Serializable;

public class TaskJobTopicMessage implements Serializable
{

	/**
	 * Receivers compare the type with equals, so these exact strings must be used.
	 */
	public static final String IS_CANCELABLE = "Is_Cancelable";

	public static final String CANCEL = "Cancel";

	public static final String STOP_SCHEDULE = "Stop_Schedule";
	
	public static final String SCHEDULE = "Schedule";

	/**
	 * A fixed value lets nodes deserialize each other's messages while the class stays compatible.
	 */
	private static final long serialVersionUID = -6031381572697824562L;

	private long taskId;

	private String messageType;

	/**
	 * Leaves taskId at 0 and messageType null until the setters are called.
	 */
	public TaskJobTopicMessage()
	{
	}

	public TaskJobTopicMessage(long taskId, String messageType)
	{
		this.taskId = taskId;
		this.messageType = messageType;
	}

	public long getTaskId()
	{
		return taskId;
	}

	public void setTaskId(long taskId)
	{
		this.taskId = taskId;
	}

	public String getMessageType()
	{
		return messageType;
	}

	public void setMessageType(String messageType)
	{
		this.messageType = messageType;
	}

}
