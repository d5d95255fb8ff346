package com.ericsson.cms.search.util;

/**
 * One non-metadata field of an indexed title document: its key, its value as JSON text, and
 * whether the value is written quoted (a string) or as is (a number, boolean or object).
 */
public class UpdateFieldInfo {

	public final String key;
	public String value;
	public final boolean quote;

	public UpdateFieldInfo(String key, String value, boolean quote) {
		this.key = key;
		this.value = value;
		this.quote = quote;
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
