/*
 * Sends a display asset id, a public id and a master title id, each read from a process variable,
 * to a remote service through the action router in a SaveMasterPublicIdWFSMessage request. A nack
 * reply raises an exception carrying the reply's error message. Any other reply is accepted
 * without reading its contents.
 */
package com.ericsson.cms.action;

import com.ericsson.cms.action.client.routing.ActionRouterImpl;
import com.ericsson.cms.action.client.routing.IActionRouter;
import com.ericsson.cms.common.action.message.GenericActionRequestMessage;
import com.ericsson.cms.common.action.message.SaveMasterPublicIdWFSMessage;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class SavePublicIdForMasterDisplayAsset implements ActionHandler {

	private static final long serialVersionUID = -2648802327663709969L;

	private static final Logger logger = Logger.getLogger(SavePublicIdForMasterDisplayAsset.class);

	/**
	 * These three fields hold variable names, not the values sent.
	 */
	private String displayAssetId;
	private String publicId;
	private String masterTitleId;

	public void execute(ExecutionContext context) throws Exception {

		String assetIdentifier =(String)context.getVariable(getDisplayAssetId());
		// This local shadows the publicId field: the field is the variable name, the local is its
		// value.
		String publicId = (String)context.getVariable(getPublicId());
		String titleId = (String)context.getVariable(getMasterTitleId());
		logger.debug("param displayAssetId : "+assetIdentifier   +",publicId: "+publicId );

		GenericActionRequestMessage request = new SaveMasterPublicIdWFSMessage(context);
		request.putValue("assetId", assetIdentifier );
		// The public id travels under the key offerId.
		request.putValue("offerId", publicId );
		request.putValue("titleId", titleId );

		IActionRouter router = new ActionRouterImpl();

		WorkflowMessage responseMsg = router.send(request);

		if (WorkflowMessage.MessageType.nack == responseMsg.getType()) {
			throw new RuntimeException("Port to master public id value failed, error: " + responseMsg.getParameterValue("error-message"));
		}


	}
	public String getDisplayAssetId() {
		return displayAssetId;
	}

	public void setDisplayAssetId(String displayAssetId) {
		this.displayAssetId = displayAssetId;
	}

	public String getPublicId() {
		return publicId;
	}

	public void setPublicId(String publicId) {
		this.publicId = publicId;
	}

	public String getMasterTitleId() {
		return masterTitleId;
	}

	public void setMasterTitleId(String masterTitleId) {
		this.masterTitleId = masterTitleId;
	}
}
