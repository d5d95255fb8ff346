package com.sysavio.watchpoint.pmm.title;

import java.util.Map;

import com.sysavio.watchpoint.pmm.core.PMMRuntimeException;

/**
 * A title's spec identifiers are not all set, so its document can't be fetched.
 */
public class TitleWithPartialSpecKeysException extends PMMRuntimeException {

	private static final long serialVersionUID = 1L;

	private final Map<String, String> specIdentifiers;

	public TitleWithPartialSpecKeysException(Long titleId, Map<String, String> specIdentifiers) {
		super("Title[" + titleId + "] has empty spec identifiers: " + specIdentifiers);
		this.specIdentifiers = specIdentifiers;
	}

	public Map<String, String> getSpecIdentifiers() {
		return specIdentifiers;
	}
}
