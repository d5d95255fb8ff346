/*
 * Request to delete the listed UiNormalizationGroup entries, answered with a VoidResult.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiNormalizationGroup;

import java.util.List;

public class DeleteNormalizationGroupsAction implements Action<VoidResult> {

	private List<UiNormalizationGroup> groups;

	/**
	 * No-argument constructor for GWT RPC; groups stays null, and the other constructor stores its
	 * list as given, so it may be null or empty too.
	 */
	public DeleteNormalizationGroupsAction() {
	}

	public DeleteNormalizationGroupsAction(List<UiNormalizationGroup> groups) {
		this.groups = groups;
	}

	public List<UiNormalizationGroup> getGroups() {
		return groups;
	}

	public DeleteNormalizationGroupsAction setGroups(List<UiNormalizationGroup> groups) {
		this.groups = groups;
		return this;
	}

}
