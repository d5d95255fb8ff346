/*
 * Result wrapping the ActivityLogResult returned for an activity-log query.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.ActivityLogResult;

public class FindActivityLogByFilterResult implements Result {

	private ActivityLogResult result;

	/**
	 * No-argument constructor for GWT RPC; result stays null until set.
	 */
	public FindActivityLogByFilterResult() {
	}

	public FindActivityLogByFilterResult(ActivityLogResult result) {
		this.result = result;
	}

	public ActivityLogResult getResult() {
		return result;
	}

	public FindActivityLogByFilterResult setResult(ActivityLogResult result) {
		this.result = result;
		return this;
	}

}
