/*
 * Lists the ids of a title's site copies as one comma-separated string in an ack response. The
 * copies come from the site manager service, and a negative title id is rejected first.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;

import java.util.Collection;

import org.apache.log4j.Logger;

public class GetSiteTitlesMessageDispatcher extends AbstractMessageHandler {
	private Logger logger = Logger.getLogger(GetSiteTitlesMessageDispatcher.class);

	public GetSiteTitlesMessageDispatcher() {
		setLogger(logger);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		validateRequired(message, "TitleID");

		Long titleId = Util.getLongValue(message, "TitleID");
		if (titleId < 0L) {
			throw new RuntimeException("Parameter TitleID is Negative");
		}

		Collection<Title> siteTitles = null;
		try {
			ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
			logger.debug(new StringBuilder().append("Inside ").append(getClass().getSimpleName()).append(", titleId=").append(titleId).toString());
			siteTitles = siteManager.getSiteCopies(titleId);
		} catch (Exception e) {
			throw new RuntimeException(new StringBuilder().append("Failed to obtain the Site Title copies, error: ").append(e.getMessage()).toString());
		}

		StringBuilder sb = new StringBuilder("");
		// A null or empty collection skips the loop and still yields an ack with an empty string.
		if ((siteTitles != null) && (siteTitles.size() > 0)) {
			for (Title title : siteTitles) {
				// The separator is added before every id except the first, so ids 3 and 7 give "3,
				// 7".
				if (!sb.toString().isEmpty()) {
					sb.append(", ");
				}
				sb.append(title.getId());
			}
		}
		response.putValue("SiteTitleIDs", sb.toString());
		response.setType(MessageType.ack);
		return response;
	}
}
