/*
 * Result carrying a list of UiEntityMapping entries.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiEntityMapping;

import java.util.ArrayList;
import java.util.List;

public class EntityMappingsResult implements Result {

	/**
	 * Empty by default, so the no-argument path returns an empty list; the other constructor and
	 * the setter can still store null.
	 */
	private List<UiEntityMapping> result = new ArrayList<UiEntityMapping>();

	public EntityMappingsResult() {
	}

	public EntityMappingsResult(List<UiEntityMapping> result) {
		this.result = result;
	}

	public List<UiEntityMapping> getResult() {
		return result;
	}

	public void setResult(List<UiEntityMapping> result) {
		this.result = result;
	}

}
