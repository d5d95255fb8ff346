/*
 * Locks a title given only its title ID, resolving the lock name through three synchronous round
 * trips to the workflow adaptor service. The first asks for the title's PACKAGE assets and takes
 * assetId1 from the reply. The next two read that package asset's provider ID and its own
 * identifier by XPath. The pair feeds getTitleLockFileName, the lock is requested for the message
 * owner, and an ack reports acquired as "true" or "false". Any nack or communication failure
 * aborts with a RuntimeException before a lock is requested.
 */
package com.ericsson.cms.prepack.workflow.lock.dispatcher;

import com.ericsson.cms.action.client.routing.AdaptorRouterImpl;
import com.ericsson.cms.action.client.routing.IRouter;
import com.ericsson.cms.taskcomplete.monitor.workflowmessage.builder.WorkflowMessageBuilder;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.comm.routing.CommunicationException;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class LockTitleMessageDispatcher extends WorkflowLockMessageDispatcherBase {

	private static final String TITLE_ID = "titleId";
	private static final String ACQUIRED = "acquired";
	private static final String ASSET_ID = "assetId";
	private static final String ASSET_ID1 = "assetId1";
	private static final String ASSET_TYPE1 = "assetType1";
	private static final String PACKAGE_ASSET_TYPE = "PACKAGE";
	private static final String GET_ASSET_METADATA_MESSAGE_UID = "01CM32";
	private static final String GET_ASSETIdS_MESSAGE_UID = "01CM30";
	private static final String FIELD = "field";
	private static final String FIELD_VALUE = "value";
	private static final String XPATH_PROVIDER_ID = "/Fields/ProviderInfo/Identifier/Id";
	private static final String XPATH_ASSET_ID = "/Fields/Identifier/Id";
	
	public LockTitleMessageDispatcher(IDispatcherConfiguration conf,
			IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected WorkflowMessage generateResponse(WorkflowMessage request) {
		Util.validateRequired(request, new String[]{TITLE_ID});
		long titleId = Util.getLongValue(request, TITLE_ID);
		
		// The package asset ID must be known first, since both metadata queries below name it as
		// their asset.
		String packageDbAssetId = retrieveTitlePackageAssetId(constructRequest(String.valueOf(titleId)));
		
		String providerId = retrieveProviderId(constructRequest(String.valueOf(titleId), packageDbAssetId, XPATH_PROVIDER_ID));
		// retrieveProviderId just returns the reply's value field, so the same method reads the
		// package asset's identifier when given XPATH_ASSET_ID.
		String packageAssetId = retrieveProviderId(constructRequest(String.valueOf(titleId), packageDbAssetId, XPATH_ASSET_ID));
		
		String lockFileName = getTitleLockFileName(providerId, packageAssetId);
		boolean lockAcquired = requestLock(lockFileName, getOwner(request));
		WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(request);
		responseMessage.putValue(ACQUIRED, new Boolean(lockAcquired).toString());
		return responseMessage;
	}

	/**
	 * Builds the notification-type asset-IDs query for this title, filtered to asset type PACKAGE
	 * through the assetType1 parameter.
	 */
	private WorkflowMessage constructRequest(String titleId) {
		WorkflowMessageBuilder msgBuilder = new WorkflowMessageBuilder();
		WorkflowMessage request = msgBuilder.createWorkflowMessage(GET_ASSETIdS_MESSAGE_UID).notificationType().build();
		request.putValue(TITLE_ID, titleId);
		request.putValue(ASSET_TYPE1, PACKAGE_ASSET_TYPE);
		return request;
	}

	/**
	 * Builds a metadata query for one field of one asset, picked by the XPath placed in the field
	 * parameter.
	 */
	private WorkflowMessage constructRequest(String titleId, String assetId, String xpath) {
		WorkflowMessageBuilder msgBuilder = new WorkflowMessageBuilder();
		WorkflowMessage request = msgBuilder.createWorkflowMessage(GET_ASSET_METADATA_MESSAGE_UID).notificationType().build();
		request.putValue(TITLE_ID, titleId);
		request.putValue(ASSET_ID, assetId);
		request.putValue(FIELD, xpath);
		return request;

	}
	

	private String retrieveTitlePackageAssetId(WorkflowMessage request)
	{
		WorkflowMessage response = null;
		// A new router is made per call; its construction errors are wrapped in getSender, while
		// only CommunicationException from send is wrapped here.
		IRouter msgSender = getSender();
		try {
			response = msgSender.send(request);
		} catch(CommunicationException e) {
			throw new RuntimeException(e.getMessage(),e);
		}
		// A nack's error-message is copied into the exception so the adaptor's reason reaches the
		// caller.
		if (MessageType.nack == response.getType()) {
			throw new RuntimeException("Fail to retrieve asset metadata, error: " + 
					response.getParameterValue("error-message"));
		}
		String packageAssetId = (String)response.getParameterValue(ASSET_ID1);
		return packageAssetId;

	}
	
	private String retrieveProviderId(WorkflowMessage request)
	{
		WorkflowMessage response = null;
		IRouter msgSender = getSender();
		try {
			response = msgSender.send(request);
		} catch(CommunicationException e) {
			throw new RuntimeException(e.getMessage(),e);
		}
		if (MessageType.nack == response.getType()) {
			throw new RuntimeException("Fail to retrieve asset metadata, error: " + 
					response.getParameterValue("error-message"));
		}
		String providerId = (String)response.getParameterValue(FIELD_VALUE);
		return providerId;

	}

	/**
	 * Creates a router bound to the workflow adaptor service URL, turning any construction failure
	 * into an unchecked exception so callers need no checked handling.
	 */
	private IRouter getSender()
	{
		IRouter msgSender = null;
		try 
		{
			msgSender = new AdaptorRouterImpl(IRouter.URL.WORKFLOW_ADAPTOR_SERVICE.value());
		} catch(Exception e) {
			throw new RuntimeException(e.getMessage(),e);
		}
		return msgSender;
	}

}
