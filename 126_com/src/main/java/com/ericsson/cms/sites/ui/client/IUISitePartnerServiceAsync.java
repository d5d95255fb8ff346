/*
 * Client-side counterpart of IUISitePartnerService in the GWT RPC pattern: each method takes the
 * same arguments plus an AsyncCallback, returns nothing, and delivers the result or failure to
 * that callback.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.entities.ScheduleTabInitData;
import com.ericsson.cms.sites.ui.client.entities.SchedulesCalendarData;
import com.ericsson.cms.sites.ui.client.entities.UISitePartner;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Set;

public interface IUISitePartnerServiceAsync {
	
	void getSitePartner(int siteId, AsyncCallback<UISitePartner> callback);
	
	void validate(UISitePartner sitePartner, AsyncCallback<Set<String>> asyncCallback);
	
	/**
	 * A void server method maps to AsyncCallback<Void>.
	 */
	void update(UISitePartner sitePartner, AsyncCallback<Void> callback);
	
	void getScheduleTabInitData(int siteId, AsyncCallback<ScheduleTabInitData> callback);
	
	void getSchedulesCalendar(int siteId, int month, int year, AsyncCallback<SchedulesCalendarData> callback);
}
