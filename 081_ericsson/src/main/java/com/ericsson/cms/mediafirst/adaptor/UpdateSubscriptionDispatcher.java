/*
 * Sends a subscription update to a REST endpoint and returns the reply as a workflow message.
 * performOperation first checks that the subscription id and name are present in the incoming
 * message, then reads the other fields, which may be missing. It builds a
 * CreateOrUpdateSubscription, sends it through the REST client inherited from the superclass, and
 * passes the result to buildResponse. Every failure, including a failed validation, is logged and
 * rethrown as MediaFirstRunTimeException.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.entity.CreateOrUpdateSubscription;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class UpdateSubscriptionDispatcher extends AbstractMediaFirstMessageDispatcher {	
	
	private final static Logger logger = new TitleWoContextLogger(Logger.getLogger(UpdateSubscriptionDispatcher.class));
		
	public UpdateSubscriptionDispatcher () { }	
    public UpdateSubscriptionDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

	@Override
	public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
		try{
			// Only the id and name must be present; description, culture and network id are read
			// with no check.
			Util.validateRequired(workflowMessage,new String[]{"mfSubscriptionId", PackageOrSubsProperties.NAME.value()});
			String id = Util.getStringValueTrimmed(workflowMessage, "mfSubscriptionId");
			String name = Util.getStringValueTrimmed(workflowMessage, PackageOrSubsProperties.NAME.value());
			String description = Util.getStringValueTrimmed(workflowMessage, PackageOrSubsProperties.DESCRIPTION.value());
			String culture = Util.getStringValueTrimmed(workflowMessage, PackageOrSubsProperties.CULTURE.value());
			String networkId = Util.getStringValueTrimmed(workflowMessage, PackageOrSubsProperties.NETWORKID.value());

			CreateOrUpdateSubscription subscriptionRequest = new CreateOrUpdateSubscription(culture,name,description);
			// A missing network id is sent as an empty string rather than null.
			subscriptionRequest.setNetworkId(networkId!=null ? networkId :"");
			
			return buildResponse(workflowMessage, getMediaFirstRestClient().updateSubscription("/v1/subscriptions/%s", id, subscriptionRequest));
		}catch (Exception e){
			// The exception message is appended with no separating space, and a null message shows
			// as "null".
			String nackMsg = "An error occurs during the Subscription updating." + e.getMessage();
			logger.error(nackMsg, e);
			throw new MediaFirstRunTimeException(nackMsg, e);
		}
	}
}
