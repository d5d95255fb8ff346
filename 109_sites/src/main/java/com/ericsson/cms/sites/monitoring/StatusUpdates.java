package com.ericsson.cms.sites.monitoring;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The body of a status message on queue/TitleStatusQueue: the status updates a plug-in found in
 * one query.
 */
public class StatusUpdates implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<StatusUpdate> statusUpdates = new ArrayList<StatusUpdate>();

	public List<StatusUpdate> getStatusUpdates() {
		return statusUpdates;
	}

	public void setStatusUpdates(List<StatusUpdate> statusUpdates) {
		this.statusUpdates = statusUpdates;
	}

	public void addStatusUpdate(StatusUpdate statusUpdate) {
		statusUpdates.add(statusUpdate);
	}
}
