/*
 * Request for the tasks of one partner, identified by numeric id, answered with a TasksResult.
 */
package com.ericsson.cms.epgmgmt.shared;

public class GetTasksAction implements Action<TasksResult> {

	private long partnerId;

	public GetTasksAction() {} 

	public GetTasksAction(long partnerId) {
		this.partnerId = partnerId;
	}

	public long getPartnerId() {
        return partnerId;
    }

	/**
	 * Returns this for chaining.
	 */
	public GetTasksAction setPartnerId(long partnerId) {
	    this.partnerId = partnerId;
	    return this;
    }
}
