package com.ericsson.cms.epgmgmt.shared;

/**
 * This class is a Gwt-dispatch action that retrieves the user info.
 */
public class GetUserInfoAction implements Action<UserInfoResult> {
	/**
	 * Holds no fields, so every instance makes the same request.
	 */
	public GetUserInfoAction() {
	}
}
