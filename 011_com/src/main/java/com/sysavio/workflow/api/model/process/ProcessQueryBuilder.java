package com.sysavio.workflow.api.model.process;

import com.sysavio.workflow.api.model.AbstractQueryBuilder;

/**
 * The query of a process request.
 */
public class ProcessQueryBuilder extends AbstractQueryBuilder<ProcessQueryBuilder> {

	/** Only processes of these providers (comma separated ids). */
	public ProcessQueryBuilder providerId(String providerIds) {
		return set("providerId", providerIds);
	}

	/** Only processes of this title. */
	public ProcessQueryBuilder titleId(String titleId) {
		return set("titleId", titleId);
	}

	/** Only processes in one of these statuses (sent comma separated). */
	public ProcessQueryBuilder status(ProcessStatus... statuses) {
		StringBuilder sb = new StringBuilder();
		for (ProcessStatus status : statuses) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(status.name());
		}
		return set("status", sb.toString());
	}

	/** The field the processes are sorted by (e.g. start, end, id). */
	public ProcessQueryBuilder sortBy(String field) {
		return set("sortBy", field);
	}

	/** How much of each process is given (e.g. summary). */
	public ProcessQueryBuilder detail(String detail) {
		return set("detail", detail);
	}
}
