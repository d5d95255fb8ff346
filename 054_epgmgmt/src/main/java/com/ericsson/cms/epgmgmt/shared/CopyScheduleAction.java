/*
 * Request to copy a schedule to another provider, limited to the listed groups, answered with a
 * VoidResult.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiSchedule;

import java.util.ArrayList;
import java.util.List;

public class CopyScheduleAction implements Action<VoidResult> {

	private UiSchedule uiSchedule;

	private String toProvider;

	/**
	 * Starts as an empty list, so the no-argument path never yields null; the three-argument
	 * constructor and the setter store whatever list they get, null included.
	 */
	private List<String> includeGroup = new ArrayList<String>();

	public CopyScheduleAction() {
	}

	public CopyScheduleAction(UiSchedule uiSchedule, String toProviderId, List<String> includeGroup) {
		this.uiSchedule = uiSchedule;
		this.toProvider = toProviderId;
		this.includeGroup = includeGroup;
	}

	public UiSchedule getUiSchedule() {
		return uiSchedule;
	}

	/**
	 * Unlike most actions here, these setters return void and cannot be chained.
	 */
	public void setUiSchedule(UiSchedule uiSchedule) {
		this.uiSchedule = uiSchedule;
	}

	public String getToProvider() {
		return toProvider;
	}

	public void setToProvider(String toProvider) {
		this.toProvider = toProvider;
	}

	public List<String> getIncludeGroup() {
		return includeGroup;
	}

	public void setIncludeGroup(List<String> includeGroup) {
		this.includeGroup = includeGroup;
	}
}
