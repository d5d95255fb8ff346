/*
 * Answers a request for the distribution site titles of one master title as seen by one tracking
 * site. It checks that both ids are present and asks the site manager service for a map of site
 * title id to site id. It returns that map as two parallel string lists in an ack response. Any
 * failure inside the lookup becomes a RuntimeException whose message names both ids.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class GetDistributionSiteTitleIdsByMasterTitleId extends AbstractMessageHandler {
	private static Logger logger = Logger.getLogger(GetDistributionSiteTitleIdsByMasterTitleId.class);

	public GetDistributionSiteTitleIdsByMasterTitleId() {
		setLogger(logger);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {

	    validateRequired(message, "MasterTitleId", "TrackingSiteExternalId");

		String masterTitleId = Util.getStringValueTrimmed(message, "MasterTitleId");
		String trackingSiteExternalId = Util.getStringValueTrimmed(message, "TrackingSiteExternalId");

        Map<Integer, Long> siteTitles;
		try {
		    ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);

		    // The master id is parsed here, inside the try, so a non-numeric value such as "12x"
		    // reaches the caller as the wrapped failure message rather than as a bare
		    // NumberFormatException.
		    siteTitles = siteManager.getDistributionSiteTitleIdsByMasterTitleIdForTrackingSite(Long.valueOf(masterTitleId), trackingSiteExternalId);

		    List<String> siteTitleIds = new ArrayList<String>();
		    List<String> siteIds = new ArrayList<String>();

            // Each entry's key goes to SiteTitleIds and its value to SiteIds in the same step, so
            // item i of one list pairs with item i of the other; e.g. {41=7, 42=9} gives
            // ["41","42"] and ["7","9"], in the map's iteration order.
            for (Iterator<Map.Entry<Integer, Long>> it = siteTitles.entrySet().iterator(); it.hasNext();) {
                Map.Entry<Integer, Long> e = it.next();
                siteTitleIds.add(e.getKey().toString());
                siteIds.add(e.getValue().toString());
            }

            response.setType(MessageType.ack);
            response.putValue("SiteTitleIds", siteTitleIds);
            response.putValue("SiteIds", siteIds);
		} catch (Exception e) {
			// Only the cause's message text is carried into the new exception, e.g. "...master
			// title id 12, tracking site with external id: ts1, error: ...".
			String msg = new StringBuilder("Failed to obtain distribution site titles for master title id ")
			                .append(masterTitleId).append(", tracking site with external id: ").append(trackingSiteExternalId).append(", error: ").append(e.getMessage()).toString();
			throw new RuntimeException(msg);
		}

        return response;
    }

}
