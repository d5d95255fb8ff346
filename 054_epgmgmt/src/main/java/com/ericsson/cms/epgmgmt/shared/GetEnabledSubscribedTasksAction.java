/*
 * Asks for the enabled subscribed tasks of one task id, answered by
 * GetEnabledSubscribedTasksResult.
 */
package com.ericsson.cms.epgmgmt.shared;

public class GetEnabledSubscribedTasksAction implements Action<GetEnabledSubscribedTasksResult> {

	private long taskId;
	
	
	/**
	 * Leaves taskId at zero until setTaskId is called.
	 */
	public GetEnabledSubscribedTasksAction(){}

	public GetEnabledSubscribedTasksAction(long taskId) {
		this.taskId = taskId;
	}

	public long getTaskId() {
		return taskId;
	}

	public GetEnabledSubscribedTasksAction setTaskId(long taskId) {
		this.taskId = taskId;
		return this;
	}

}
