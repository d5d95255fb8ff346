package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A pitch schedule of a site partner on the calendar, and whether it failed.
 */
public class UISchedule implements IsSerializable {

	private long id;
	private boolean error;

	public UISchedule() {
	}

	public UISchedule(long id, boolean error) {
		this.id = id;
		this.error = error;
	}

	public long getId() { return id; }
	public boolean isError() { return error; }
}
