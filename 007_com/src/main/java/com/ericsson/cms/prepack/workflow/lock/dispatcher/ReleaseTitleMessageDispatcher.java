/*
 * Releases a title lock given only its title ID, rebuilding the lock name the same way
 * LockTitleMessageDispatcher does. Three synchronous queries to the workflow adaptor service run
 * in order: the title's PACKAGE asset IDs, then that package asset's provider ID, then its
 * identifier, both read by XPath. The pair goes to getTitleLockFileName, and WorkflowLockManager
 * unlocks the name for the message owner. An ack reports released as "true" or "false". A nack or
 * communication failure in any query throws before unlock is attempted.
 */
package com.ericsson.cms.prepack.workflow.lock.dispatcher;

import com.ericsson.cms.action.client.routing.AdaptorRouterImpl;
import com.ericsson.cms.action.client.routing.IRouter;
import com.ericsson.cms.prepack.workflow.lock.mgr.WorkflowLockManager;
import com.ericsson.cms.taskcomplete.monitor.workflowmessage.builder.WorkflowMessageBuilder;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.comm.routing.CommunicationException;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class ReleaseTitleMessageDispatcher extends WorkflowLockMessageDispatcherBase {

	private static final String TITLE_ID = "titleId";
	private static final String RELEASED = "released";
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
	

	public ReleaseTitleMessageDispatcher(IDispatcherConfiguration conf,
			IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected WorkflowMessage generateResponse(WorkflowMessage request) {
		Util.validateRequired(request, new String[]{TITLE_ID});
		long titleId = Util.getLongValue(request, TITLE_ID);
		
		// assetId1 from the first reply becomes the asset named in both metadata queries, so this
		// step must come first.
		String packageDbAssetId = retrieveTitlePackageAssetId(constructRequest(String.valueOf(titleId)));
		
		String providerId = retrieveProviderId(constructRequest(String.valueOf(titleId), packageDbAssetId, XPATH_PROVIDER_ID));
		// The same value-returning method serves both XPaths; swapping the constants would swap
		// the arguments given to getTitleLockFileName.
		String packageAssetId = retrieveProviderId(constructRequest(String.valueOf(titleId), packageDbAssetId, XPATH_ASSET_ID));
		
		String lockFileName = getTitleLockFileName(providerId, packageAssetId);
		boolean lockReleased = WorkflowLockManager.getInstance().unlock(lockFileName, getOwner(request));
		WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(request);
		responseMessage.putValue(RELEASED, new Boolean(lockReleased).toString());
		return responseMessage;
		
	}

	/**
	 * Builds the notification-type asset-IDs query for the title, restricted to asset type PACKAGE
	 * through assetType1.
	 */
	private WorkflowMessage constructRequest(String titleId) {
		WorkflowMessageBuilder msgBuilder = new WorkflowMessageBuilder();
		WorkflowMessage request = msgBuilder.createWorkflowMessage(GET_ASSETIdS_MESSAGE_UID).notificationType().build();
		request.putValue(TITLE_ID, titleId);
		request.putValue(ASSET_TYPE1, PACKAGE_ASSET_TYPE);
		return request;
	}

	/**
	 * Builds a metadata query for one field of one package asset, chosen by the XPath in the field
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
		// A new router is made for each query; no connection is kept between the three round
		// trips.
		IRouter msgSender = getSender(request);
		try {
			response = msgSender.send(request);
		} catch(CommunicationException e) {
			throw new RuntimeException(e.getMessage(),e);
		}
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
		IRouter msgSender = getSender(request);
		try {
			response = msgSender.send(request);
		} catch(CommunicationException e) {
			throw new RuntimeException(e.getMessage(),e);
		}
		// A nack aborts with the adaptor's error-message in the exception text, so no unlock
		// happens for a partly resolved name.
		if (MessageType.nack == response.getType()) {
			throw new RuntimeException("Fail to retrieve asset metadata, error: " + 
					response.getParameterValue("error-message"));
		}
		String providerId = (String)response.getParameterValue(FIELD_VALUE);
		return providerId;

	}

	/**
	 * Wraps any router construction failure as an unchecked exception, keeping the retrieve
	 * methods' catch limited to CommunicationException from send.
	 */
	private IRouter getSender(WorkflowMessage request)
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
