package com.ericsson.cms.epgmgmt.shared;

/**
 * This class is a Gwt-Dispatch action that retrieves the user data mappings for a given provider and table
 */
public class GetUserDataMappingsAction implements Action<UserDataMappingResult> {

	/**
	 * The provider id is a String here, unlike the long provider ids in other actions of this
	 * package.
	 */
	private String providerId;
	private String tableName;
	
	/**
	 * noarg constructor for Serializable. Do not delete.
	 */
	public GetUserDataMappingsAction(){}

	/**
	 * @param providerId
	 * @param tableName
	 */
	public GetUserDataMappingsAction(String providerId, String tableName) {
		this.providerId = providerId;
		this.tableName = tableName;
	}

	public String getProviderId() {
	    return providerId;
    }

	public GetUserDataMappingsAction setProviderId(String providerId) {
	    this.providerId = providerId;
	    return this;
    }

	public String getTableName() {
	    return tableName;
    }

	/**
	 * Setters return this so both fields can be set in one chain.
	 */
	public GetUserDataMappingsAction setTableName(String tableName) {
	    this.tableName = tableName;
	    return this;
    }

}
