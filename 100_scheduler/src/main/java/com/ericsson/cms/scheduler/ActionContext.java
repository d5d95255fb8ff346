/*
 * Plain holder pairing one Title with its own string-to-string work-order mapping parameters;
 * setters store the given references directly, and both fields stay null until set.
 */
package com.ericsson.cms.scheduler;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.Map;

public class ActionContext {
	
	private Title title;
	private Map<String,String> workOrderMappingParams;

	public Title getTitle() {
		return title;
	}

	public void setTitle(Title title) {
		this.title = title;
	}

	public Map<String, String> getWorkOrderMappingParams() {
		return workOrderMappingParams;
	}

	public void setWorkOrderMappingParams(Map<String, String> workOrderMappingParams) {
		this.workOrderMappingParams = workOrderMappingParams;
	}
}
