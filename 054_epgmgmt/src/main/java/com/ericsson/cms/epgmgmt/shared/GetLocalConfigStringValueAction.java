package com.ericsson.cms.epgmgmt.shared;

/**
 * Similar to the GetConfigStringValueAction but this one reads the local configuration
 *
 */

public class GetLocalConfigStringValueAction implements Action<StringResult> {
	
	private String key;

	public GetLocalConfigStringValueAction() { }
	public GetLocalConfigStringValueAction(String key) {
		this.key = key;
	}
	/**
	 * Returns the key as stored, or null if the no-argument constructor was used and setKey was
	 * never called.
	 */
	public String getKey_2() {
		return key;
	}
	public GetLocalConfigStringValueAction setKey(String key) {
		this.key = key;
		return this;
	}

}
