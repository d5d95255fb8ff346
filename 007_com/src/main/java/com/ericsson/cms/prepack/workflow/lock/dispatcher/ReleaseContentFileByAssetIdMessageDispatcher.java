/*
 * Releases a content-file lock identified by title and asset IDs. It queries the workflow adaptor
 * service for the asset's content locator URI and maps the returned file name to a content-file
 * lock name. It then asks the WorkflowLockManager singleton to unlock that name for the message
 * owner and replies with released "true" or "false". The lookup matches
 * LockContentFileByAssetIdMessageDispatcher's, so both reach getContentFileLockFileName with the
 * file name from the same query.
 */
package com.ericsson.cms.prepack.workflow.lock.dispatcher;

import com.ericsson.cms.action.client.routing.AdaptorRouterImpl;
import com.ericsson.cms.action.client.routing.IRouter;
import com.ericsson.cms.prepack.workflow.lock.mgr.WorkflowLockManager;
import com.ericsson.cms.taskcomplete.monitor.workflowmessage.builder.WorkflowMessageBuilder;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class ReleaseContentFileByAssetIdMessageDispatcher extends WorkflowLockMessageDispatcherBase {

	private static final String RELEASED = "released";
	private static final String TITLE_ID = "titleId";
	private static final String ASSET_ID = "assetId";
	private static final String FIELD = "field";
	private static final String FIELD_VALUE = "value";
	
	private static final String GET_ASSET_METADATA_MESSAGE_UID = "01CM32";
	private static final String URI_XPATH = "/Fields/Content/Locator/Uri";

	public ReleaseContentFileByAssetIdMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected WorkflowMessage generateResponse(WorkflowMessage request) {
		Util.validateRequired(request, new String[]{TITLE_ID,ASSET_ID});
		long titleId = Util.getLongValue(request, TITLE_ID);
		long assetId = Util.getLongValue(request, ASSET_ID);
		String fileName = retrieveAssetFileName(constructRequest(String.valueOf(titleId),
				String.valueOf(assetId), URI_XPATH));
		String lockFileName = getContentFileLockFileName(fileName);
		// The owner passed to unlock comes from getOwner on this request, as it does when the lock
		// is requested; the boolean result is reported as is.
		boolean lockReleased = WorkflowLockManager.getInstance().unlock(lockFileName, getOwner(request));
		WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(request);
		responseMessage.putValue(RELEASED, new Boolean(lockReleased).toString());
		return responseMessage;
	}

	private WorkflowMessage constructRequest(String titleId, String assetId, String fieldName) {
		WorkflowMessageBuilder msgBuilder = new WorkflowMessageBuilder();
		WorkflowMessage request = msgBuilder.createWorkflowMessage(GET_ASSET_METADATA_MESSAGE_UID).notificationType().build();
		request.putValue(TITLE_ID, titleId);
		request.putValue(ASSET_ID, assetId);
		request.putValue(FIELD, fieldName);
		return request;

	}
	/**
	 * Opens a fresh router to the workflow adaptor service, sends the query synchronously and
	 * returns the value parameter of the reply. Construction and send failures alike are rethrown
	 * unchecked with the original message, and a nack aborts with its error-message.
	 */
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
		if (MessageType.nack == response.getType()) {
			throw new RuntimeException("Fail to retrieve asset metadata, error: " + 
					response.getParameterValue("error-message"));
		}
		String fileName = (String)response.getParameterValue(FIELD_VALUE);
		return fileName;

	}

}
