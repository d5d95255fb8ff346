/*
 * Asks for the subscribed task of one export task id, answered by TaskResult.
 */
package com.ericsson.cms.epgmgmt.shared;

public class GetSubscribedTaskAction implements Action<TaskResult> {

	private long exportTaskId;

	/**
	 * The export task id stays zero until it is set.
	 */
	public GetSubscribedTaskAction() {
	}

	public GetSubscribedTaskAction(long exportTaskId) {
		this.exportTaskId = exportTaskId;
	}

	public long getExportTaskId() {
		return exportTaskId;
	}

	public GetSubscribedTaskAction setExportTaskId(long exportTaskId) {
		this.exportTaskId = exportTaskId;
		return this;
	}
}
