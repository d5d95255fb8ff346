/*
 * Asks for the list of normalization groups, answered by NormalizationGroupListResult. The list is
 * sorted by a named property, in the direction that the ascending flag gives.
 */
package com.ericsson.cms.epgmgmt.shared;

public class GetNormalizationGroupsAction implements Action<NormalizationGroupListResult>
{
	private String sortProperty;
	private boolean isAscending;
	
	/**
	 * Leaves the sort property null and the ascending flag false until the setters are called.
	 */
	public GetNormalizationGroupsAction() {}
	
	public GetNormalizationGroupsAction(String sortProperty, boolean isAscending)
	{
		this.sortProperty = sortProperty;
		this.isAscending = isAscending;
	}

	public String getSortProperty() {
		return sortProperty;
	}

	public GetNormalizationGroupsAction setSortProperty(String sortProperty) {
		this.sortProperty = sortProperty;
		return this;
	}

	public boolean isAscending() {
		return isAscending;
	}

	public GetNormalizationGroupsAction setAscending(boolean isAscending) {
		this.isAscending = isAscending;
		return this;
	}

}
