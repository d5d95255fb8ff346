package com.ericsson.cms.epgmgmt.shared;

/**
 * This class is a Gwt-Dispatch action that retrieves all subscribers and export task for given provider.
 */
public class GetSubscribersAndExportTasksAction implements Action<GetSubscribersAndExportTasksResult> {

	/**
	 * Both the numeric id and the uuid of the provider are carried; nothing here checks that they
	 * name the same provider.
	 */
	private long providerId;
	private String providerUuid;
	
	/**
	 * noarg constructor for Serializable. Do not delete.
	 */
	public GetSubscribersAndExportTasksAction(){}

	/**
	 * @param providerId
	 * @param providerUuid
	 */
	public GetSubscribersAndExportTasksAction(long providerId, String providerUuid) {
		this.providerId = providerId;
		this.providerUuid = providerUuid;
	}

	public long getProviderId() {
	    return providerId;
    }

	/**
	 * Setters return this so a request can be built in one chained expression.
	 */
	public GetSubscribersAndExportTasksAction setProviderId(long providerId) {
	    this.providerId = providerId;
	    return this;
    }

	public String getProviderUuid() {
	    return providerUuid;
    }

	public GetSubscribersAndExportTasksAction setProviderUuid(String providerUuid) {
	    this.providerUuid = providerUuid;
	    return this;
    }
}
