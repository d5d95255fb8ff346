package com.sysavio.content.contentclass.entities;

import java.io.Serializable;

/**
 * One option of a content class field: its value and display name.
 */
public class ContentClassOption implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String value;
	private final String displayName;

	public ContentClassOption(String value, String displayName) {
		this.value = value;
		this.displayName = displayName;
	}

	public String getValue() {
		return value;
	}

	public String getDisplayName() {
		return displayName;
	}
}
