/*
 * Asks for the entity mappings of one partner and table name, answered by EntityMappingsResult.
 * The setters return this action, so both values can be set in one chained call.
 */
package com.ericsson.cms.epgmgmt.shared;

public class GetEntityMappingsAction implements Action<EntityMappingsResult> {
	
	private long partnerId;
	private String tableName;
	
	/**
	 * The partner id starts at zero and the table name at null.
	 */
	public GetEntityMappingsAction() {
	}
	public GetEntityMappingsAction(long partnerId, String tableName) {
		this.partnerId = partnerId;
		this.tableName = tableName;
	}
	
	public long getPartnerId() {
	    return partnerId;
	}
	public GetEntityMappingsAction setPartnerId(long partnerId) {
	    this.partnerId = partnerId;
	    return this;
	}
	public String getTableName() {
	    return tableName;
	}
	public GetEntityMappingsAction setTableName(String tableName) {
	    this.tableName = tableName;
	    return this;
	}
}
