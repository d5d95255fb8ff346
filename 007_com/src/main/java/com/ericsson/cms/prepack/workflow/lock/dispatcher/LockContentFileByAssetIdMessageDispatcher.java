/*
 * Locks a content file identified by title and asset IDs rather than by name. generateResponse
 * builds a metadata query for the asset's content locator URI and sends it synchronously to the
 * workflow adaptor service through a fresh router. The returned file name becomes a content-file
 * lock name, which is requested for the message owner and acknowledged with acquired set to "true"
 * or "false". A nack or any send failure surfaces as a RuntimeException, so no lock is requested
 * in that case.
 */
package com.ericsson.cms.prepack.workflow.lock.dispatcher;

import com.ericsson.cms.action.client.routing.AdaptorRouterImpl;
import com.ericsson.cms.action.client.routing.IRouter;
import com.ericsson.cms.taskcomplete.monitor.workflowmessage.builder.WorkflowMessageBuilder;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class LockContentFileByAssetIdMessageDispatcher extends WorkflowLockMessageDispatcherBase {

	private static final String ACQUIRED = "acquired";
	private static final String TITLE_ID = "titleId";
	private static final String ASSET_ID = "assetId";
	private static final String FIELD = "field";
	private static final String FIELD_VALUE = "value";
	
	private static final String GET_ASSET_METADATA_MESSAGE_UID = "01CM32";
	private static final String URI_XPATH = "/Fields/Content/Locator/Uri";

	public LockContentFileByAssetIdMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected WorkflowMessage generateResponse(WorkflowMessage request) {
		Util.validateRequired(request, new String[]{TITLE_ID,ASSET_ID});
		long titleId = Util.getLongValue(request, TITLE_ID);
		long assetId = Util.getLongValue(request, ASSET_ID);
		// The IDs are read as longs and turned back into decimal strings, so the metadata query
		// carries "42" for a titleId of 42.
		String fileName = retrieveAssetFileName(constructRequest(String.valueOf(titleId),
				String.valueOf(assetId), URI_XPATH));
		String lockFileName = getContentFileLockFileName(fileName);
		boolean lockAcquired = requestLock(lockFileName, getOwner(request));
		WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(request);
		responseMessage.putValue(ACQUIRED, new Boolean(lockAcquired).toString());
		return responseMessage;
	}

	/**
	 * Builds a notification-type metadata message naming the title, the asset and the XPath of the
	 * one field to read back.
	 */
	private WorkflowMessage constructRequest(String titleId, String assetId, String fieldName) {
		WorkflowMessageBuilder msgBuilder = new WorkflowMessageBuilder();
		WorkflowMessage request = msgBuilder.createWorkflowMessage(GET_ASSET_METADATA_MESSAGE_UID).notificationType().build();
		request.putValue(TITLE_ID, titleId);
		request.putValue(ASSET_ID, assetId);
		request.putValue(FIELD, fieldName);
		return request;

	}
	private String retrieveAssetFileName(WorkflowMessage request)
	{
		IRouter msgSender = null;
		WorkflowMessage response = null;
		try 
		{
			msgSender = new AdaptorRouterImpl(IRouter.URL.WORKFLOW_ADAPTOR_SERVICE.value());
			response = msgSender.send(request);
		} catch(Exception e) {
			throw new RuntimeException(e.getMessage(),e);
		}
		// A nack from the adaptor carries its reason in error-message, which is copied into the
		// exception text so it reaches the caller.
		if (MessageType.nack == response.getType()) {
			throw new RuntimeException("Fail to retrieve asset metadata, error: " + 
					response.getParameterValue("error-message"));
		}
		String fileName = (String)response.getParameterValue(FIELD_VALUE);
		return fileName;

	}

}
