package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.SubscribersAndExportTaks;

/**
 * This class is a class that wraps the result of a GetSubscribersAndExportTasksAction call. A GetSubscribersAndExportTasksAction should always return 
 * a GetSubscribersAndExportTasksResult. 
 */
public class GetSubscribersAndExportTasksResult implements Result {

	/**
	 * Stays null after the no-arg constructor until setData is called, so callers should not
	 * assume it is present.
	 */
	private SubscribersAndExportTaks data;

	/**
	 * noarg constructor for Serializable. Do not delete.
	 */
	public GetSubscribersAndExportTasksResult(){}

	/**
	 * Constructs a GetSubscribersAndExportTasksResult
	 * @param data The subscribers and export tasks in the response
	 */
	public GetSubscribersAndExportTasksResult(SubscribersAndExportTaks data) { 
		this.data = data;
	}
	
	public SubscribersAndExportTaks getData() {
	    return data;
    }

	/**
	 * Returns this to allow chaining after the no-arg constructor.
	 */
	public GetSubscribersAndExportTasksResult setData(SubscribersAndExportTaks data) {
	    this.data = data;
	    return this;
    }
}
