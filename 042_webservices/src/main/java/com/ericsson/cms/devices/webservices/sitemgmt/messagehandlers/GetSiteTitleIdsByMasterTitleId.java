/*
 * Returns the ids of site titles copied from one master title, limited to the sites whose external
 * ids the caller lists. The external ids are deduplicated into a set before the site manager
 * service is queried. The service's list of ids is put into the ack response unchanged.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class GetSiteTitleIdsByMasterTitleId extends AbstractMessageHandler {

	private static Logger logger = Logger.getLogger(GetSiteTitleIdsByMasterTitleId.class);

	public GetSiteTitleIdsByMasterTitleId() {
		setLogger(logger);
	}

	@SuppressWarnings("unchecked")
    @Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		validateRequired(message, "MasterTitleId");

		// SiteExternalIds is checked apart from MasterTitleId, and only for presence, so an empty
		// list passes.
		if (message.getParameterValue("SiteExternalIds") == null) {
			throw new RuntimeException("Parameter SiteExternalIds is not found or does not have value");
		}

        Long masterTitleId = Util.getLongValue(message, "MasterTitleId");
        // The unchecked cast sits outside the try, so a parameter that is not a List fails with a
        // bare ClassCastException rather than the wrapped message.
        List<String> siteExternalIds = (List<String>) message.getParameterValue("SiteExternalIds");
        // Duplicates collapse here, e.g. ["s1","s1","s2"] becomes {"s1","s2"}, and the list's
        // order is not kept.
        Set<String> externalIds = new HashSet<String>(siteExternalIds);


		List<Long>  siteTitleIds;

		try {
            ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
			siteTitleIds = siteManager.getSiteTitleIds(masterTitleId, externalIds);

			response.setType(MessageType.ack);
			response.putValue("SiteTitleIds", siteTitleIds);
		} catch (Exception e) {
			String msg = new StringBuilder().append("Failed to obtain the Site Titles, error: ").append(e.getMessage()).toString();
			throw new RuntimeException(msg);
		}

		return response;
	}

}
