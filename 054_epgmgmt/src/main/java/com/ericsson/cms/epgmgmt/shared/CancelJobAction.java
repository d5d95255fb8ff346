/*
 * Request to cancel the job of the task with the given id, answered with a VoidResult.
 */
package com.ericsson.cms.epgmgmt.shared;

public class CancelJobAction implements Action<VoidResult> {

	private long taskId;

	public CancelJobAction() {
	}

	public CancelJobAction(long taskId) {
		this.taskId = taskId;
	}

	public long getTaskId() {
		return taskId;
	}

	public CancelJobAction setTaskId(long taskId) {
		this.taskId = taskId;
		return this;
	}

}
