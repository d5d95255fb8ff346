package com.ericsson.cms.epgmgmt.shared;

/**
 * Has no fields; every instance makes the same request.
 */
public class IsDisplayStationImageAction implements Action<BooleanResult> {

	/**
	 * noarg constructor for Serializable. Do not delete.
	 */
	public IsDisplayStationImageAction(){}
}
