package com.ericsson.cms.epgmgmt.shared;

/**
 * Asks for the dictionary stored under a key; keyName names it in the answer. Answered with
 * DictionaryResult.
 */
public class GetDictionaryAction implements Action<DictionaryResult> {

	private String key;
	private String keyName;

	public GetDictionaryAction() {
	}

	public GetDictionaryAction(String key, String keyName) {
		this.key = key;
		this.keyName = keyName;
	}

	public String getKey_2() {
		return key;
	}

	public String getKeyName() {
		return keyName;
	}
}
