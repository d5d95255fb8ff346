package com.sysavio.workflow.api.model.resource;

import com.sysavio.workflow.api.model.AbstractQueryBuilder;

/**
 * The query of a resource request.
 */
public class ResourceQueryBuilder extends AbstractQueryBuilder<ResourceQueryBuilder> {
}
