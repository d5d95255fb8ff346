package com.sysavio.watchpoint.pmm.util;

import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * A title after normalization, with the description of what the rules changed (null when
 * nothing is known to have changed).
 */
public class NormalizedItem {

	private final Title title;
	private final String normalizationChangeInfo;

	public NormalizedItem(Title title) {
		this(title, null);
	}

	public NormalizedItem(Title title, String normalizationChangeInfo) {
		this.title = title;
		this.normalizationChangeInfo = normalizationChangeInfo;
	}

	public Title getTitle() {
		return title;
	}

	public String getNormalizationChangeInfo() {
		return normalizationChangeInfo;
	}
}
