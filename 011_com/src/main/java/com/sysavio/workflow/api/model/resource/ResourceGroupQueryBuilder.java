package com.sysavio.workflow.api.model.resource;

import com.sysavio.workflow.api.model.AbstractQueryBuilder;

/**
 * The query of a resource group request.
 */
public class ResourceGroupQueryBuilder extends AbstractQueryBuilder<ResourceGroupQueryBuilder> {

	/** Gives each group's resources too. */
	public ResourceGroupQueryBuilder resources() {
		return set("resources", true);
	}
}
