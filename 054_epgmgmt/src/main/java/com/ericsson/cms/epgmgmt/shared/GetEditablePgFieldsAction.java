package com.ericsson.cms.epgmgmt.shared;

/**
 * Gets the editable program guide fields for a provider and table
 */
public class GetEditablePgFieldsAction implements Action<MapResult> {
	
	private long providerId;
	private String tableName;
	
	/**
	 * Fields cannot change after construction. This form leaves providerId at 0 and tableName
	 * null.
	 */
	public GetEditablePgFieldsAction() {
	}
	public GetEditablePgFieldsAction(long providerId, String tableName) {
		this.providerId = providerId;
		this.tableName = tableName;
	}
	public long getProviderId() {
		return providerId;
	}
	public String getTableName() {
		return tableName;
	}
}
