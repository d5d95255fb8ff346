/*
 * Asks for an integer configuration value, answered by IntResult, under the key given at
 * construction or through setKey.
 */
package com.ericsson.cms.epgmgmt.shared;

public class GetConfigIntValueAction  implements Action<IntResult> {
	
	private String key;

	public GetConfigIntValueAction() { }
	public GetConfigIntValueAction(String key) {
		this.key = key;
	}
	public String getKey_2() {
		return key;
	}
	public GetConfigIntValueAction setKey(String key) {
		this.key = key;
		return this;
	}
}
