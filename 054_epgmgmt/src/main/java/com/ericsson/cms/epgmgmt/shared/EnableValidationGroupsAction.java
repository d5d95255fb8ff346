/*
 * Request to enable or disable the listed UiValidationGroup entries in one call, answered with an
 * EnableRuleGroupsResult.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiValidationGroup;

import java.util.List;

public class EnableValidationGroupsAction implements Action<EnableRuleGroupsResult> {

	private List<UiValidationGroup> groups;

	/**
	 * Defaults to false, so a request built with the no-argument constructor carries false until
	 * setEnable(true) is called.
	 */
	private boolean isEnable;

	public EnableValidationGroupsAction() {
	}

	public EnableValidationGroupsAction(List<UiValidationGroup> groups, boolean isEnable) {
		this.groups = groups;
		this.isEnable = isEnable;
	}

	public List<UiValidationGroup> getGroups() {
		return groups;
	}

	public EnableValidationGroupsAction setGroups(List<UiValidationGroup> groups) {
		this.groups = groups;
		return this;
	}

	public boolean isEnable() {
		return isEnable;
	}

	/**
	 * Setters return this so groups and flag can be set in one chain.
	 */
	public EnableValidationGroupsAction setEnable(boolean isEnable) {
		this.isEnable = isEnable;
		return this;
	}

}
