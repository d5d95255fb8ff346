/*
 * Sends its query as a GET to baseUrl/processes and reads the answer into a ProcessListResponse.
 */
package com.sysavio.workflow.api;

import com.sysavio.workflow.api.model.process.ProcessListResponse;
import com.sysavio.workflow.api.model.process.ProcessQueryBuilder;

/**
 * A request for process instances.
 */
public class Processes extends ApiRequest<ProcessQueryBuilder, ProcessListResponse> {

	/**
	 * Package-private, so requests are created through API.processes().
	 */
	Processes(String baseUrl) {
		super(baseUrl, "processes", new ProcessQueryBuilder(), ProcessListResponse.class);
	}
}
