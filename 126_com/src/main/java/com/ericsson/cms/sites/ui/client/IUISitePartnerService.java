/*
 * GWT RPC contract, served under the relative path service/sites/IUISitePartnerService, for
 * loading, validating and updating a site's partner data and for fetching its schedule tab and
 * monthly calendar data.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.entities.ScheduleTabInitData;
import com.ericsson.cms.sites.ui.client.entities.SchedulesCalendarData;
import com.ericsson.cms.sites.ui.client.entities.UISitePartner;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.Set;

@RemoteServiceRelativePath("service/sites/IUISitePartnerService") 
public interface IUISitePartnerService extends RemoteService{
	
	UISitePartner getSitePartner(int siteId) throws NeptuneException;
	
	/**
	 * Unlike the other calls, validate declares no NeptuneException; problems come back as the
	 * returned set of strings.
	 */
	Set<String> validate(UISitePartner sitePartner);
	
	void update(UISitePartner sitePartner) throws NeptuneException;
	
	ScheduleTabInitData getScheduleTabInitData(int siteId) throws NeptuneException;
	
	SchedulesCalendarData getSchedulesCalendar(int siteId, int month, int year) throws NeptuneException;
}
