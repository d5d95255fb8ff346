/*
 * Serializable message telling cluster nodes that the task with this id was created, updated or
 * deleted; TaskTopicListener dispatches on the operation type.
 */
package com.ericsson.cms.epgmgmt.cluster.message;

import com.ericsson.cms.epgmgmt.entity.enumeration.OperationTypeEnum;

import java.io.Serializable;

public class TaskTopicMessage implements Serializable {

	private static final long serialVersionUID = -7172661644345436763L;

	private long taskId;

	private OperationTypeEnum operationType;

	/**
	 * Leaves operationType null and taskId 0 until the setters run.
	 */
	public TaskTopicMessage() {
	}

	/**
	 * The operation comes first and the id second, the reverse of TaskJobTopicMessage's
	 * constructor.
	 */
	public TaskTopicMessage(OperationTypeEnum op, long taskId) {
		this.operationType = op;
		this.taskId = taskId;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public OperationTypeEnum getOperationType() {
		return operationType;
	}

	public void setOperationType(OperationTypeEnum operationType) {
		this.operationType = operationType;
	}

}
