/*
 * Plain mutable holder for a title id and a map of work order mapping parameters; no value is
 * checked.
 */
package com.ericsson.cms.scheduler;

import java.util.Map;

/**
 * This class keeps specific information needed for Work Order execution only
 * 
 */
public class ActionContext{
	private long titleId;
	private Map<String, String > workOrderMappingParams;
	public long getTitleId() {
		return titleId;
	}
	public void setTitleId(long titleId) {
		this.titleId = titleId;
	}
	public Map<String, String> getWorkOrderMappingParams() {
		return workOrderMappingParams;
	}
	/**
	 * Keeps the given map itself, so later caller edits show through the getter; null is accepted.
	 */
	public void setWorkOrderMappingParams(Map<String, String> workOrderMappingParams) {
		this.workOrderMappingParams = workOrderMappingParams;
	}
}
