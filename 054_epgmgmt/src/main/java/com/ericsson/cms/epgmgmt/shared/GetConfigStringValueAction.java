/*
 * Asks for a string configuration value by key, answered by StringResult. getKey_2 returns the key
 * set by the constructor or by setKey.
 */
package com.ericsson.cms.epgmgmt.shared;

public class GetConfigStringValueAction  implements Action<StringResult> {
	private String key;

	public GetConfigStringValueAction() {
	}

	public GetConfigStringValueAction(String key) {
		this.key = key;
	}

	public String getKey_2() {
		return key;
	}

	public GetConfigStringValueAction setKey(String key) {
		this.key = key;
		return this;
	}

}
