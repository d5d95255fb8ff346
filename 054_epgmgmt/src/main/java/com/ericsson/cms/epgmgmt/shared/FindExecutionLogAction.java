/*
 * Request for execution logs selected by an ExecutionLogFilter, answered with an
 * ExecutionLogResult.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.ExecutionLogFilter;

public class FindExecutionLogAction implements Action<ExecutionLogResult> {

	private ExecutionLogFilter filter;

	/**
	 * No-argument constructor for GWT RPC; filter stays null until set.
	 */
	public FindExecutionLogAction() {
	}

	public FindExecutionLogAction(ExecutionLogFilter filter) {
		this.filter = filter;
	}

	public ExecutionLogFilter getFilter() {
		return filter;
	}

	public FindExecutionLogAction setFilter(ExecutionLogFilter filter) {
		this.filter = filter;
		return this;
	}

}
