/*
 * Request for the task key and name list of one partner, answered with a KeyNameListResult of Long
 * keys and String names.
 */
package com.ericsson.cms.epgmgmt.shared;

public class GetTaskKeyNameListAction implements Action<KeyNameListResult<Long, String>> {

	private long partnerId;

	public GetTaskKeyNameListAction() {
	    // Intentionally empty
	}
	
	public GetTaskKeyNameListAction(long partnerId) {
		this.partnerId = partnerId;
	}

	public long getPartnerId() {
        return partnerId;
    }

	/**
	 * Returns this so calls can be chained.
	 */
	public GetTaskKeyNameListAction setPartnerId(long partnerId) {
	    this.partnerId = partnerId;
	    return this;
    }
}
