/*
 * Sends its query as a GET to baseUrl/resources and reads the answer into a ResourceListResponse.
 */
package com.sysavio.workflow.api;

import com.sysavio.workflow.api.model.resource.ResourceListResponse;
import com.sysavio.workflow.api.model.resource.ResourceQueryBuilder;

/**
 * A request for resources.
 */
public class Resources extends ApiRequest<ResourceQueryBuilder, ResourceListResponse> {

	/**
	 * Package-private, so requests are created through API.resources().
	 */
	Resources(String baseUrl) {
		super(baseUrl, "resources", new ResourceQueryBuilder(), ResourceListResponse.class);
	}
}
