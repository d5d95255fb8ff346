/*
 * Request carrying one task id, answered with a TaskResult.
 */
package com.ericsson.cms.epgmgmt.shared;

public class GetTaskAction implements Action<TaskResult> {

	private long id;

	/**
	 * Leaves id at 0 until setId runs.
	 */
	public GetTaskAction() {} 

	public GetTaskAction(long id) {
		this.id = id;
	}

	public long getId() {
        return id;
    }

	public GetTaskAction setId(long id) {
	    this.id = id;
	    return this;
    }
}
