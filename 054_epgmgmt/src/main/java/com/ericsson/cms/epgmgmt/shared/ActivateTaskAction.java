/*
 * Request carrying a task id and a flag choosing activation or deactivation of that task, answered
 * with a VoidResult.
 */
package com.ericsson.cms.epgmgmt.shared;

public class ActivateTaskAction implements Action<VoidResult> {

	private long id;
	private boolean isActivate;

	/**
	 * No-argument constructor used by GWT RPC serialization; id stays 0 and the flag false until
	 * set.
	 */
	public ActivateTaskAction() {
	}

	public ActivateTaskAction(long id, boolean isActivate) {
		this.id = id;
		this.isActivate = isActivate;
	}

	public long getId() {
		return id;
	}

	public ActivateTaskAction setId(long id) {
		this.id = id;
		return this;
	}

	public boolean isActivate() {
		return isActivate;
	}

	public ActivateTaskAction setActivate(boolean isActivate) {
		this.isActivate = isActivate;
		return this;
	}

}
