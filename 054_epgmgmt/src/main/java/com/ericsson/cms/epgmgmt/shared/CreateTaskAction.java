/*
 * Request to create the given UITask, answered with a LongResult.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UITask;

public class CreateTaskAction implements Action<LongResult> {

	private UITask task;

	/**
	 * No-argument constructor for GWT RPC; task stays null.
	 */
	public CreateTaskAction() {
	}

	public CreateTaskAction(UITask task) {
		this.task = task;
	}

	public UITask getTask() {
		return task;
	}

	public CreateTaskAction setTask(UITask task) {
		this.task = task;
		return this;
	}

}
