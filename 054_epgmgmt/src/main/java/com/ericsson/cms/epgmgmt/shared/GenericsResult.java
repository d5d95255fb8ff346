/*
 * Pairs two lists of UIGeneric as a single result, one list for schedule generics and one for
 * program generics.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UIGeneric;

import java.util.List;

public class GenericsResult implements Result{
	
	private List<UIGeneric> scheduleGenerics;
	
	private List<UIGeneric> programGenerics;
	
	/**
	 * Leaves both lists null, so callers must check them before iterating.
	 */
	public GenericsResult() {
	}
	public GenericsResult(List<UIGeneric> scheduleGenerics, List<UIGeneric> programGenerics) {
		this.scheduleGenerics = scheduleGenerics;
		this.programGenerics = programGenerics;
	}
	public List<UIGeneric> getScheduleGenerics() {
		return scheduleGenerics;
	}
	public List<UIGeneric> getProgramGenerics() {
		return programGenerics;
	}
}
