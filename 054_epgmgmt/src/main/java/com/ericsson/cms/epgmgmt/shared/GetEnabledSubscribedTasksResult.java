/*
 * Wraps a set of UITask as a result. The set passed in is kept as the same instance.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UITask;

import java.util.Set;

public class GetEnabledSubscribedTasksResult implements Result {
	
	private Set<UITask> tasks;
	
	/**
	 * Leaves tasks null until setTasks is called.
	 */
	public GetEnabledSubscribedTasksResult() {
	}
	
	public GetEnabledSubscribedTasksResult(Set<UITask> tasks) {
		this.tasks = tasks;
	}

	public Set<UITask> getTasks() {
		return tasks;
	}

	public GetEnabledSubscribedTasksResult setTasks(Set<UITask> tasks) {
		this.tasks = tasks;
		return this;
	}

}
