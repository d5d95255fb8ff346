package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.TaskConflictResult;

/**
 * Asks for one page (numbered from 1) of the unfixed conflicts of a metadata enhancement task.
 * Answered with TaskConflictResult.
 */
public class GetTaskConflictAction implements Action<TaskConflictResult> {

	private long id;
	private int pageNumber;
	private int pageSize;

	public GetTaskConflictAction() {
	}

	public GetTaskConflictAction(long id, int pageNumber, int pageSize) {
		this.id = id;
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
	}

	public long getId() {
		return id;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getPageSize() {
		return pageSize;
	}
}
