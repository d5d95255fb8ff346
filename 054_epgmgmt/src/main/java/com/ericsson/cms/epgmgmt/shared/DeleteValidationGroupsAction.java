/*
 * Request to delete the listed UiValidationGroup entries, answered with a VoidResult.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiValidationGroup;

import java.util.List;

public class DeleteValidationGroupsAction implements Action<VoidResult> {

	private List<UiValidationGroup> groups;

	/**
	 * No-argument constructor for GWT RPC; groups stays null until set.
	 */
	public DeleteValidationGroupsAction() {
	}

	public DeleteValidationGroupsAction(List<UiValidationGroup> groups) {
		this.groups = groups;
	}

	public List<UiValidationGroup> getGroups() {
		return groups;
	}

	public DeleteValidationGroupsAction setGroups(List<UiValidationGroup> groups) {
		this.groups = groups;
		return this;
	}

}
