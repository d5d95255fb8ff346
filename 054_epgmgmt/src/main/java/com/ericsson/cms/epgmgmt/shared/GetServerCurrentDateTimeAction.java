package com.ericsson.cms.epgmgmt.shared;

/**
 * this action is use to
 * get the current date time server side
 * 
 */
public class GetServerCurrentDateTimeAction implements Action<LongResult> {

	/**
	 * Has no fields. The server time comes back as a LongResult, unlike GetCurrentTimeAction's
	 * ServerTimeResult.
	 */
	public GetServerCurrentDateTimeAction() {
	}
}
