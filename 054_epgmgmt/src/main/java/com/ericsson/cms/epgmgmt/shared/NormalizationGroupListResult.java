package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiNormalizationGroup;

import java.util.ArrayList;
import java.util.List;

public class NormalizationGroupListResult implements Result {

	/**
	 * Empty list by default; the constructor and setGroups store the passed reference as is, so
	 * null is possible.
	 */
	private List<UiNormalizationGroup> groups = new ArrayList<UiNormalizationGroup>();
	
	/**
	 * noarg constructor for Serializable. Do not delete.
	 */
	public NormalizationGroupListResult(){}

	/**
	 * Constructs a NormalizationGroupListResult
	 * @param groups The list of client side groups in the response
	 */
	public NormalizationGroupListResult(List<UiNormalizationGroup> groups) {
		this.groups = groups;
	}

	public List<UiNormalizationGroup> getGroups() {
		return groups;
	}

	public NormalizationGroupListResult setGroups(List<UiNormalizationGroup> groups) {
		this.groups = groups;
		return this;
	}
}
