package com.ericsson.cms.epgmgmt.shared;

public class GetValidationGroupsAction implements Action<ValidationGroupListResult> {

	/**
	 * Null after the no-arg constructor; nothing here checks it against any known property name.
	 */
	private String sortProperty;
	/**
	 * Defaults to false, meaning not ascending, unless set.
	 */
	private boolean isAscending;
	
	/**
	 * noarg constructor for Serializable. Do not delete.
	 */
	public GetValidationGroupsAction(){}

	/**
	 * @param sortProperty The property by which to sort the result set
	 * @param isAscending Whether or not to sort ascending 
	 */
	public GetValidationGroupsAction(String sortProperty, boolean isAscending) {
		this.sortProperty = sortProperty;
		this.isAscending = isAscending;
	}

	public String getSortProperty() {
	    return sortProperty;
    }

	public GetValidationGroupsAction setSortProperty(String sortProperty) {
	    this.sortProperty = sortProperty;
	    return this;
    }

	public boolean isAscending() {
	    return isAscending;
    }

	public GetValidationGroupsAction setAscending(boolean isAscending) {
	    this.isAscending = isAscending;
	    return this;
    }
	
}
