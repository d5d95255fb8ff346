/*
 * Handles a workflow request that pushes one site title out at once. It loads the title record and
 * the distribution site linked to it, has the site manager check both, and then asks for immediate
 * distribution of a one-element id list to that site. An ack is returned on success. Any failure,
 * including a failed check, ends as a RuntimeException.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;

import org.apache.log4j.Logger;

public class DistributeImmediatelySiteTitleMessageDispatcher extends AbstractMessageHandler {

	private static Logger logger = Logger.getLogger(DistributeImmediatelySiteTitleMessageDispatcher.class);

	public DistributeImmediatelySiteTitleMessageDispatcher() {
		setLogger(logger);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
		validateRequired(request, "SiteTitleID");
		long siteTitleId = Util.getLongValue(request, "SiteTitleID");

		// distributeImmediately takes a list, so the single id is wrapped in one.
		List<Long> localTitleIds = new ArrayList<Long>();
		localTitleIds.add(siteTitleId);

		try {
			ISiteManager siteManager = (ISiteManager) new InitialContext().lookup("cms/SiteManager/local");

			DistributionSiteTitle dst = siteManager.getDistributionSiteTitle(siteTitleId);
			DistributionSite ds = siteManager.getAssociatedDistributionSite(siteTitleId);

			try {
				// When no site is linked to the title, -1 is passed as the site id so that the
				// title check still runs.
				int siteId = ds != null ? ds.getId().intValue() : -1;
				siteManager.validateTitleforDistribution(dst, siteTitleId, siteId);
				siteManager.validateDistributionSiteforDistribution(ds);
			} catch (Exception e) {
				// A check failure is rethrown with only its message, and the outer catch then adds
				// its prefix, giving "Failed to distribute the given Site Title, error: " followed
				// by the check's text.
				throw new RuntimeException(e.getMessage());
			}


			siteManager.distributeImmediately(ds.getId(), localTitleIds);
		} catch (Exception e) {
			String msg = "Failed to distribute the given Site Title, error: " + e.getMessage(); 
			throw new RuntimeException(msg);
		}

		response.setType(WorkflowMessage.MessageType.ack);
		return response;
	}
}
