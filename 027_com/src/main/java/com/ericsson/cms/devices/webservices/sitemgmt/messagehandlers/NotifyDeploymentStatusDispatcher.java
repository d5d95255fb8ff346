/*
 * Handles the four deployment-status messages by turning the message UID into a TrackingStatus
 * name and recording that status for one site title. performOperation requires SiteTitleID and
 * TrackingSiteExternalId, reads both, looks up the site manager through JNDI and passes it the
 * external id, the title id and the status. A failed lookup or update is rethrown as a
 * RuntimeException, which the base handler answers with a nack carrying an error-message value; on
 * success the prepared response is returned as an ack.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.HashMap;
import java.util.Map;

import javax.naming.InitialContext;

import org.apache.log4j.Logger;

/**
 * NotifyDeploymentStatusDispatcher handles the 01SM16, 01SM17, 01SM18 and
 * 01SM19 messages. It updates the tracking status of the Site Title according
 * to the received message.
 * 
 */
public class NotifyDeploymentStatusDispatcher extends AbstractMessageHandler {

	private static Logger logger = Logger
			.getLogger(NotifyDeploymentStatusDispatcher.class);

	public NotifyDeploymentStatusDispatcher() {
		setLogger(logger);
	}

	/**
	 * Keys are message UIDs. Each value must match a TrackingStatus constant name exactly, because
	 * it is resolved with valueOf.
	 */
	private static final Map<String, String> StatusNames = new HashMap<String, String>() {
		{
			put("01SM16", "DEPLOYED");
			put("01SM17", "DEPLOYMENT_FAILED");
			put("01SM18", "NOT_DEPLOYED");
			put("01SM19", "DEPLOYMENT_IN_PROGRESS");
		}
	};

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message,
			WorkflowMessage response) throws Exception {
		
		validateRequired(message,"SiteTitleID","TrackingSiteExternalId");
		Long localTitleId = Util.getLongValue(message, "SiteTitleID");
		String externalId = Util.getStringValueTrimmed(message,"TrackingSiteExternalId");

		String muid = message.getMessageUID().getUID();
		// A UID missing from this map gives null here, and valueOf then throws inside the try
		// below, so the message is answered as a failure.
		String status = StatusNames.get(muid);
		
		
		try {
			ISiteManager siteManager = (ISiteManager) new InitialContext()
					.lookup("cms/SiteManager/local");
			
			siteManager.updateTrackingStatus(externalId, localTitleId, TrackingStatus.valueOf(status));
		} catch (Exception e) {
			String msg = "Failed to notify about the deployment status, error: "
					+ e.getMessage();
			throw new RuntimeException(msg);
		}
		
		response.setType(WorkflowMessage.MessageType.ack);
		return response;
	}
}
