package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * What the schedules tab of a site partner opens with: today and the partner's context id.
 */
public class ScheduleTabInitData implements IsSerializable {

	private Date date;
	private long contextId;

	public Date getDate() { return date; }
	public void setDate(Date date) { this.date = date; }
	public long getContextId() { return contextId; }
	public void setContextId(long contextId) { this.contextId = contextId; }
}
