package com.sysavio.watchpoint.pmm.entities.activity;

import java.util.Set;

/**
 * What title activity (workflow processes of titles) to search for.
 */
public interface ITitleActivitySearchCriteria {

	Set<Long> getTitleIDs();

	Set<String> getProviderIds();

	Set<TitleActivityType> getActivityTypes();

	TitleActivitySortField getSortField();

	/**
	 * @return the first record to return, or null for the default
	 */
	Integer getStartRecord();

	/**
	 * @return how many records to return, or null for the default
	 */
	Integer getRecordCount();
}
