/*
 * Sends its query as a GET to baseUrl/templates and reads the answer into a TemplateListResponse.
 */
package com.sysavio.workflow.api;

import com.sysavio.workflow.api.model.process.TemplateListResponse;
import com.sysavio.workflow.api.model.process.TemplateQueryBuilder;

/**
 * A request for workflow templates.
 */
public class Templates extends ApiRequest<TemplateQueryBuilder, TemplateListResponse> {

	/**
	 * Package-private, so requests are created through API.templates().
	 */
	Templates(String baseUrl) {
		super(baseUrl, "templates", new TemplateQueryBuilder(), TemplateListResponse.class);
	}
}
