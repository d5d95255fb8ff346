/*
 * Returns details of one distribution site title: the master title version distributed to it, its
 * site id, its distribution status and the id of its master title. The site title is fetched
 * through the site manager service, and its site and master id are read from it. All of this,
 * including building the response, runs inside one try. Any failure, even the explicit not-found
 * check, therefore reaches the caller as "Failed to obtain the Site or Title, error: ...".
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;

import org.apache.log4j.Logger;

public class GetSiteTitleDetailsMessageDispatcher extends AbstractMessageHandler {

	private Logger logger = Logger.getLogger(GetSiteTitleDetailsMessageDispatcher.class);
	/**
	 * Title ID that master site title belongs to
	 */
	private static final String MASTER_TITLE_ID = "MasterTitleId";
    /**
     * Response key that carries the name of the site title's status enum.
     */
    private static final String DISTRIBUTION_STATUS = "distributionStatus";

    /**
     * The master title version that was distributed to this site title
     */
    private static final String DISTRIBUTED_VERSION = "distributedVersion";

	public GetSiteTitleDetailsMessageDispatcher() {
		setLogger(logger);
	}

	@SuppressWarnings("null")
	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {

		validateRequired(message, "SiteTitleID");
		Long siteTitleId = Util.getLongValue(message, "SiteTitleID");
		DistributionSiteTitle dstSiteTitle = null;
		DistributionSite site = null;
		Long masterTitleId = null;
		try {
			ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);

			logger.debug(new StringBuilder().append("Inside ").append(getClass().getSimpleName()).append(", siteTitleId=").append(siteTitleId).toString());
			dstSiteTitle = siteManager.getDistributionSiteTitle(siteTitleId);
		    // The site and master id are read only when the site title exists; otherwise both stay
		    // null and the check below throws.
		    if (dstSiteTitle != null) {
		    	site = dstSiteTitle.getDistributionSite();
		    	masterTitleId = dstSiteTitle.getTitle().getOriginalId();
		    }

		    // This covers both a missing site title and one with no distribution site; e.g.
		    // siteTitleId=8 gives "Could not locate site or title for siteTitleId=8" inside the
		    // wrapper.
		    if (dstSiteTitle == null || site == null) {
				throw new RuntimeException(new StringBuilder().append("Could not locate site or title for siteTitleId=").append(siteTitleId.toString()).toString());
			}
			logger.debug(new StringBuilder().append("site.getId()=").append(site.getId()).toString());

			response.setType(MessageType.ack);

			response.putValue(DISTRIBUTED_VERSION, dstSiteTitle.getDistributedVersion());

			response.putValue("SiteID", String.valueOf(site.getId()));

			response.putValue(DISTRIBUTION_STATUS, dstSiteTitle.getStatus().name());

			// A null original id makes toString throw here, and the catch then reports it under
			// the generic prefix.
			response.putValue(MASTER_TITLE_ID, masterTitleId.toString());

			// Because the return is inside the try, the method ends either with this ack or with
			// the rethrown wrapper.
			return response;
		} catch (Exception e) {
			String msg = new StringBuilder().append("Failed to obtain the Site or Title, error: ").append(e.getMessage()).toString();
			throw new RuntimeException(msg);
		}
	}
}
