/*
 * Result wrapping one UiNormalizationGroup, set by the constructor or by setGroup, which returns
 * this for chaining.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiNormalizationGroup;

public class NormalizationGroupResult implements Result {

	/**
	 * Stays null when built by the no-arg constructor.
	 */
	private UiNormalizationGroup group;

	/**
     * noarg constructor for Serializable. Do not delete.
     */
	public NormalizationGroupResult() {}
	
	/**
	 * Stores the group as given, null included.
	 */
	public NormalizationGroupResult(UiNormalizationGroup group) {
		this.group = group;
	}

	public UiNormalizationGroup getGroup() {
		return group;
	}

	public NormalizationGroupResult setGroup(UiNormalizationGroup group) {
		this.group = group;
        return this;
    }
}
