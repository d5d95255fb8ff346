/*
 * Resolves a site title id to the id of the master title it was copied from, and returns that id
 * as a string in an ack response. The site title is fetched through the site manager service, and
 * its title's original id is taken as the master id.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;

import org.apache.log4j.Logger;

public class GetMasterTitleMessageDispatcher extends AbstractMessageHandler {
	private Logger logger = Logger.getLogger(GetMasterTitleMessageDispatcher.class);

	public GetMasterTitleMessageDispatcher() {
		setLogger(logger);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {

		validateRequired(message, "SiteTitleID");

		Long siteTitleId = Util.getLongValue(message, "SiteTitleID");
		Long masterTitleId = null;
		try {
			ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);

			logger.debug(new StringBuilder().append("Inside ").append(getClass().getSimpleName()).append(", siteTitleId=").append(siteTitleId).toString());
			DistributionSiteTitle dstSiteTitle = siteManager.getDistributionSiteTitle(siteTitleId);
		    // This throw happens inside the try, so it is logged at error level and reaches the
		    // caller re-wrapped as "Failed to obtain the Title, error: Could not locate site title
		    // for siteTitleId=5".
		    if (dstSiteTitle == null) {
				throw new RuntimeException(new StringBuilder().append("Could not locate site title for siteTitleId=").append(siteTitleId.toString()).toString());
			}
		    masterTitleId = dstSiteTitle.getTitle().getOriginalId();
		} catch (Exception e) {
			String msg = new StringBuilder().append("Failed to obtain the Title, error: ").append(e.getMessage()).toString();
			logger.error(msg);
			throw new RuntimeException(msg);
		}

		// A site title whose title has no original id lands here. This exception is raised outside
		// the try, so it is neither logged nor prefixed.
		if (masterTitleId != null) {
		    response.setType(MessageType.ack);
			response.putValue("MasterTitleId", masterTitleId.toString());
		} else {
			throw new RuntimeException(new StringBuilder().append("Could not locate master title for siteTitleId=").append(siteTitleId.toString()).toString());
		}

		return response;
	}
}
