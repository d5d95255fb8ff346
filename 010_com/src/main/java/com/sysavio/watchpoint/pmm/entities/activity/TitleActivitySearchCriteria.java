/*
 * Collects search filters by adding to three insertion-ordered sets and by setting a sort field
 * and a paging window. The getters hand out the live sets, so callers can still add to them
 * afterwards.
 */
package com.sysavio.watchpoint.pmm.entities.activity;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Plain title activity search criteria.
 */
public class TitleActivitySearchCriteria implements ITitleActivitySearchCriteria {

	/**
	 * LinkedHashSet drops duplicates and keeps first-insertion order, e.g. adding 5, 3, 5 leaves
	 * [5, 3].
	 */
	private final Set<Long> titleIDs = new LinkedHashSet<Long>();
	private final Set<String> providerIds = new LinkedHashSet<String>();
	private final Set<TitleActivityType> activityTypes = new LinkedHashSet<TitleActivityType>();
	private TitleActivitySortField sortField;
	/**
	 * Null means the default, as the interface's contract allows for both paging fields.
	 */
	private Integer startRecord;
	private Integer recordCount;

	/**
	 * Boxes the primitive into Long, so a null title id cannot be added through this method.
	 */
	public void addTitleID(long titleId) {
		titleIDs.add(titleId);
	}

	public void addProviderId(String providerId) {
		providerIds.add(providerId);
	}

	public void addActivityType(TitleActivityType activityType) {
		activityTypes.add(activityType);
	}

	public Set<Long> getTitleIDs() {
		return titleIDs;
	}

	public Set<String> getProviderIds() {
		return providerIds;
	}

	public Set<TitleActivityType> getActivityTypes() {
		return activityTypes;
	}

	public TitleActivitySortField getSortField() {
		return sortField;
	}

	public void setSortField(TitleActivitySortField sortField) {
		this.sortField = sortField;
	}

	public Integer getStartRecord() {
		return startRecord;
	}

	public void setStartRecord(Integer startRecord) {
		this.startRecord = startRecord;
	}

	public Integer getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(Integer recordCount) {
		this.recordCount = recordCount;
	}
}
