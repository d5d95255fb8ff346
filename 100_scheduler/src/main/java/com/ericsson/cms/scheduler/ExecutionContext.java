/*
 * Collects ActionContext entries alongside one work-order parameter map common to them all.
 */
package com.ericsson.cms.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExecutionContext {

	 private List<ActionContext> actionContexts;
	 private Map<String,String> commonWOParams;
	 
	public List<ActionContext> getActionContexts() {
		return actionContexts;
	}
	public void setActionContexts(List<ActionContext> actionContexts) {
		this.actionContexts = actionContexts;
	}
	public Map<String, String> getCommonWOParams() {
		return commonWOParams;
	}
	public void setCommonWOParams(Map<String, String> commonWOParams) {
		this.commonWOParams = commonWOParams;
	}
	public void add(ActionContext ac) {
		// The list is null until set or first added to; the first add creates an ArrayList, and
		// later adds go into whichever list is then held.
		if (actionContexts==null) {
			actionContexts = new ArrayList<ActionContext>();
		} 
		actionContexts.add(ac);
		
	}
	
}
