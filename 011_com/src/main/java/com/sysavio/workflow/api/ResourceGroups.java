/*
 * Sends its query as a GET to baseUrl/resourcegroups, written as one lowercase word, and reads the
 * answer into a ResourceGroupListResponse.
 */
package com.sysavio.workflow.api;

import com.sysavio.workflow.api.model.resource.ResourceGroupListResponse;
import com.sysavio.workflow.api.model.resource.ResourceGroupQueryBuilder;

/**
 * A request for resource groups.
 */
public class ResourceGroups extends ApiRequest<ResourceGroupQueryBuilder, ResourceGroupListResponse> {

	/**
	 * Package-private, so requests are created through API.resourceGroups().
	 */
	ResourceGroups(String baseUrl) {
		super(baseUrl, "resourcegroups", new ResourceGroupQueryBuilder(), ResourceGroupListResponse.class);
	}
}
