package com.sysavio.watchpoint.pmm.entities.activity;

import com.sysavio.workflow.core.WFSearchResult;

/**
 * One activity of a title: a workflow process run for it.
 */
public interface ITitleActivity {

	Long getTitleId();

	TitleActivityType getActivityType();

	/**
	 * @return the workflow process (its token and variables)
	 */
	WFSearchResult getProcess();
}
