/*
 * Local EJB contract, implemented by CISManager, for CIS notification lookup of a site title,
 * processing of raw site request XML, and reading a site title's CIS mode.
 */
package com.ericsson.cms.cis.core;

import com.ericsson.cms.cis.CISException;
import com.ericsson.cms.cis.resources.CISNotificationResponse;
import com.ericsson.cms.sites.core.entities.CISMode;

import java.util.List;

import javax.ejb.Local;

@Local public interface ICISManager {

	List<CISNotificationResponse> getCISNotification(Long siteTitleId, CISMode cisMode) throws CISException;
	
	List<CISNotificationResponse> getCISNotification(Long siteTitleId, CISMode cisMode, List<Integer> cisIds) throws CISException;

	String processRequest(int siteId, String requestXml) throws CISException;

	CISMode getSiteCISMode(Long siteTitleId);
	   
}
