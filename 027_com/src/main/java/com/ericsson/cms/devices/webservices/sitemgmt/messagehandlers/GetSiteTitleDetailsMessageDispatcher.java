/*
 * Describes a distribution site title: its distributed version, owning site id, distribution
 * status, and the original id of its title as MasterTitleId. performOperation is marked
 * Transactional and reads SiteTitleID. It loads the site title through the JNDI-located site
 * manager, then navigates from it to its site and title before filling the ack. A missing site
 * title or site, and any other failure inside the try, is rethrown with the prefix "Failed to
 * obtain the Site or Title".
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;

import javax.naming.InitialContext;

import org.apache.log4j.Logger;

/**
 * returns the details of a distribution site title.
 *
 */
public class GetSiteTitleDetailsMessageDispatcher extends AbstractMessageHandler {

	private Logger logger = Logger.getLogger(GetSiteTitleDetailsMessageDispatcher.class);
	/**
	 * The response keys use mixed casing, MasterTitleId beside distributionStatus and
	 * distributedVersion, so callers must match these exact spellings.
	 */
	private static final String MASTER_TITLE_ID = "MasterTitleId";
	private static final String DISTRIBUTION_STATUS = "distributionStatus";
	private static final String DISTRIBUTED_VERSION = "distributedVersion";
	
	public GetSiteTitleDetailsMessageDispatcher() {
		this.setLogger(logger);
	}
	
	@Transactional
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage inputMsg,
			WorkflowMessage responseMsg) throws Exception {
		
		this.validateRequired(inputMsg, "SiteTitleID");
		
		Long siteTitleId = Util.getLongValue(inputMsg, "SiteTitleID");
		DistributionSiteTitle dstSiteTitle = null;
		DistributionSite site = null;
		Long masterTitleId = null;
		
		try {
			
			InitialContext context = new InitialContext();
			ISiteManager siteManager = (ISiteManager) context.lookup("cms/SiteManager/local");
			logger.debug("Inside " + this.getClass().getSimpleName() + ", siteTitleId=" + siteTitleId);
			dstSiteTitle = siteManager.getDistributionSiteTitle(siteTitleId);
			// The site and the master id are read before the null checks below. If getTitle()
			// returned null, the NullPointerException here would also be caught and rewrapped.
			if(dstSiteTitle != null) {
				site = dstSiteTitle.getDistributionSite();
				masterTitleId = dstSiteTitle.getTitle().getOriginalId();
			}
		
			// Both branches throw the same message, so the text does not distinguish a missing
			// site title from a site title that has no site.
			if(dstSiteTitle == null) {
				throw new RuntimeException("Could not locate site or title for siteTitleId=" + siteTitleId.toString());
			} else if(site == null) {
				throw new RuntimeException("Could not locate site or title for siteTitleId=" + siteTitleId.toString());
			} else {
				logger.debug("site.getId()=" + site.getId());

			responseMsg.setType(MessageType.ack);
			responseMsg.putValue(DISTRIBUTED_VERSION, dstSiteTitle.getDistributedVersion());
			responseMsg.putValue("SiteID", String.valueOf(site.getId()));
			responseMsg.putValue(DISTRIBUTION_STATUS, dstSiteTitle.getStatus().name());
			// masterTitleId comes from getOriginalId, and if it is null, toString throws here
			// after the earlier values are already in the response. The catch then rethrows, so no
			// response is returned.
			responseMsg.putValue(MASTER_TITLE_ID, masterTitleId.toString());
			
			}
		}
		catch(Exception e) {
			String msg = "Failed to obtain the Site or Title, error: " + e.getMessage();
			throw new RuntimeException(msg);
		}
		return responseMsg;
	}

}
