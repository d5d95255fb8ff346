package com.sysavio.workflow.api.model.process;

import com.sysavio.workflow.api.model.AbstractQueryBuilder;

/**
 * The query of a template request.
 */
public class TemplateQueryBuilder extends AbstractQueryBuilder<TemplateQueryBuilder> {

	/** Only templates of this category (e.g. Distribution). */
	public TemplateQueryBuilder category(String category) {
		return set("category", category);
	}

	/** Only templates that declare this start variable (e.g. titleId). */
	public TemplateQueryBuilder filter(String variable) {
		return set("filter", variable);
	}
}
