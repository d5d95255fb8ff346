/*
 * Maps the UID of an incoming workflow message to a tracking status name and records that status
 * for one site title through the site manager, then answers with an ack. The message UID alone
 * selects the status, so one handler serves four message kinds, while the title id and the
 * external tracking id come from two required fields. Any failure during the manager lookup or the
 * update is rethrown as a RuntimeException carrying the cause's message text.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class NotifyDeploymentStatusDispatcher extends AbstractMessageHandler {
	private static Logger logger = Logger.getLogger(NotifyDeploymentStatusDispatcher.class);

	public NotifyDeploymentStatusDispatcher() {
		setLogger(logger);
	}

	/**
	 * Keys are message UIDs; the values must match TrackingStatus constant names exactly, because
	 * they are passed to TrackingStatus.valueOf.
	 */
	@SuppressWarnings("serial")
	private static final Map<String, String> StatusNames = new HashMap<String, String>() {
		{
			put("01SM16", "DEPLOYED");
			put("01SM17", "DEPLOYMENT_FAILED");
			put("01SM18", "NOT_DEPLOYED");
			put("01SM19", "DEPLOYMENT_IN_PROGRESS");
		}
	};

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		validateRequired(message, "SiteTitleID", "TrackingSiteExternalId");
		Long localTitleId = Util.getLongValue(message, "SiteTitleID");
		String externalId = Util.getStringValueTrimmed(message, "TrackingSiteExternalId");
		String muid = message.getMessageUID().getUID();
		// A UID that is not in the table gives null here; valueOf(null) then throws inside the
		// try, so such a message ends as the wrapped RuntimeException rather than an ack.
		String status = StatusNames.get(muid);

		try {
			ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local",
					ISiteManager.class);
			siteManager.updateTrackingStatus(externalId, localTitleId, TrackingStatus.valueOf(status));
		} catch (Exception e) {
			String msg = new StringBuilder("Failed to notify about the deployment status, error: ").append(
					e.getMessage()).toString();
			throw new RuntimeException(msg);
		}
		response.setType(WorkflowMessage.MessageType.ack);
		return response;
	}
}
