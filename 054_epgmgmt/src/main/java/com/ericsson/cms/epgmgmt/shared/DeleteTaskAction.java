/*
 * Request to delete the task with the given numeric id, answered with a VoidResult.
 */
package com.ericsson.cms.epgmgmt.shared;

public class DeleteTaskAction implements Action<VoidResult> {

	private long id;

	public DeleteTaskAction() {
	}

	public DeleteTaskAction(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public DeleteTaskAction setId(long id) {
		this.id = id;
		return this;
	}

}
