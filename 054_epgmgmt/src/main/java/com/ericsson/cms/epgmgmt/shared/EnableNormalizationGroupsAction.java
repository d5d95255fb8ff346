/*
 * Request to enable or disable the listed UiNormalizationGroup entries in one call, answered with
 * an EnableRuleGroupsResult.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiNormalizationGroup;

import java.util.List;

public class EnableNormalizationGroupsAction implements Action<EnableRuleGroupsResult> {

	private List<UiNormalizationGroup> groups;

	/**
	 * Defaults to false, so a request built with the no-argument constructor carries false until
	 * setEnable(true) is called.
	 */
	private boolean isEnable;

	public EnableNormalizationGroupsAction() {
	}

	public EnableNormalizationGroupsAction(List<UiNormalizationGroup> groups, boolean isEnable) {
		this.groups = groups;
		this.isEnable = isEnable;
	}

	public List<UiNormalizationGroup> getGroups() {
		return groups;
	}

	public EnableNormalizationGroupsAction setGroups(List<UiNormalizationGroup> groups) {
		this.groups = groups;
		return this;
	}

	public boolean isEnable() {
		return isEnable;
	}

	/**
	 * Setters return this so groups and flag can be set in one chain.
	 */
	public EnableNormalizationGroupsAction setEnable(boolean isEnable) {
		this.isEnable = isEnable;
		return this;
	}

}
