/*
 * Requests the current time as a ServerTimeResult and has no fields.
 */
package com.ericsson.cms.epgmgmt.shared;

public class GetCurrentTimeAction implements Action<ServerTimeResult> {

	public GetCurrentTimeAction() {
	}
}
