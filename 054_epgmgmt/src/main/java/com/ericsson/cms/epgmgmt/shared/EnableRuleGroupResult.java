/*
 * Result for one rule group, holding its id, name and any error keys produced.
 */
package com.ericsson.cms.epgmgmt.shared;

import java.util.ArrayList;
import java.util.List;

public class EnableRuleGroupResult implements Result {

	private long id;

	private String name;

	private List<String> errorKeys;

	public long getId() {
		return id;
	}

	public EnableRuleGroupResult setId(long id) {
		this.id = id;
		return this;
	}

	public String getName() {
		return name;
	}

	public EnableRuleGroupResult setName(String name) {
		this.name = name;
		return this;
	}

	/**
	 * Creates the list on first read, so callers never get null and can add keys to the returned
	 * list directly; even after setErrorKeys(null) the next read yields a fresh empty list.
	 */
	public List<String> getErrorKeys() {
		if (this.errorKeys == null) {
			this.errorKeys = new ArrayList<String>();
		}
		return this.errorKeys;
	}

	public EnableRuleGroupResult setErrorKeys(List<String> errorKeys) {
		this.errorKeys = errorKeys;
		return this;
	}

}
