/*
 * Sends the CIS notifications of one site title over SOAP and reports the outcome in the response.
 * It checks that siteTitleId is present and not negative, then asks the CIS manager for the
 * title's CIS mode and, for that mode, its list of notifications. Each notification's XML goes to
 * its callout URLs, and the URLs the sender returns are gathered as failures. No failures give an
 * ack; any failure gives a nack that lists them under error-message. Both replies carry the
 * sender's total count.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.cis.core.ICISManager;
import com.ericsson.cms.cis.resources.CISNotificationResponse;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.CISSoapCaller;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.sites.core.entities.CISMode;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class SendCISNotificationsMessageDispatcher extends AbstractMessageHandler {

	private Logger logger = Logger.getLogger(SendCISNotificationsMessageDispatcher.class);
	
	/**
	 * Message keys read from the request and written to the response.
	 */
	private static final String SITE_TITLE_ID = "siteTitleId";
	private static final String SUCCESSFUL_NOTIFICATIONS = "successfulNotifications";
	private static final String ERROR = "error-message";

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		long startTime = System.currentTimeMillis();
		logger.debug("Time start sending CIS Notification Message: " +String.valueOf(startTime));
		
		validateRequired(message, SITE_TITLE_ID);
		validateIfNegative(message, SITE_TITLE_ID);
		List<String> failedUrls = new ArrayList<String>();
		
		// One caller is used for every send, and its getTotalCount is read once after the loop.
		CISSoapCaller soapCaller = new CISSoapCaller();
		ICISManager cisManager = InjectionUtil.injectInstance("cms/CISManager/local",
				ICISManager.class);
		
		Long siteTitleId = HandlerUtil.getLongValue(message, SITE_TITLE_ID);
		
		// In the event of the SiteTitle not having a CISMode set
		CISMode cisMode = cisManager.getSiteCISMode(siteTitleId);
		if (cisMode != null) {
			
			List<CISNotificationResponse> cisResponseList = cisManager.getCISNotification(siteTitleId, cisMode);
			if (!cisResponseList.isEmpty()) {
				for (CISNotificationResponse cisResponse : cisResponseList) {
					failedUrls.addAll(soapCaller.send(cisResponse.getCisNotificationResponseXML(), cisResponse.getCalloutUrls()));
				}
			}
			else {
				logger.info("No CIS Notification qualified for site title " + siteTitleId);
			}
			
			if (failedUrls.isEmpty())
			{
				// A fresh ack built from the request replaces the passed-in response here, while
				// the nack branch below reuses the passed-in response.
				response = WorkflowMessageFactory.createAckMessage(message);
				response.putValue(SUCCESSFUL_NOTIFICATIONS, soapCaller.getTotalCount());
			}
			else {
				response.setType(WorkflowMessage.MessageType.nack);
				response.putValue(SUCCESSFUL_NOTIFICATIONS, soapCaller.getTotalCount());
				response.putValue(ERROR, failedUrls);
			}
			long endTime = System.currentTimeMillis();
			logger.debug("Time finish sending CIS Notification Message: " +String.valueOf(endTime));
			logger.debug("Total time: " +String.valueOf(endTime-startTime));
			return response;
		}
		else {
			// Without a CIS mode nothing is sent. The reply is an ack with a count of zero, and
			// the timing lines are not logged.
			response = WorkflowMessageFactory.createAckMessage(message);
			response.putValue(SUCCESSFUL_NOTIFICATIONS, 0);
			return response;
		}
		
	}

}
