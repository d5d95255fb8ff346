/*
 * Result carrying a collection of execution logs and a separate total count.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UIExecutionLog;

import java.util.ArrayList;
import java.util.Collection;

public class ExecutionLogResult implements Result {

	private Collection<UIExecutionLog> logs;

	/**
	 * Set independently of the collection, so it need not equal logs.size().
	 */
	private int totalCount;

	public ExecutionLogResult() {
	}

	/**
	 * A null collection becomes an empty list, so this path never stores null; the no-argument
	 * constructor and setLogs do not do this.
	 */
	public ExecutionLogResult(Collection<UIExecutionLog> lists, int totalCount) {
		this.logs = lists;
		if (this.logs == null) {
			this.logs = new ArrayList<UIExecutionLog>();
		}
		this.totalCount = totalCount;
	}

	public ExecutionLogResult setLogs(Collection<UIExecutionLog> logs) {
		this.logs = logs;
		return this;
	}

	public Collection<UIExecutionLog> getLogs() {
		return logs;
	}

	public ExecutionLogResult setTotalCount(int totalCount) {
		this.totalCount = totalCount;
		return this;
	}

	public int getTotalCount() {
		return totalCount;
	}

}
