/*
 * Sends a title's deployment status to the REST service and returns the reply as a workflow
 * message. Both the title id and the status must be present in the message.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * Update the title's deployment status.
 *
 */
public class UpdateTitleDeploymentStatus extends AbstractMediaFirstMessageDispatcher {
	
	private final static Logger logger = new TitleWoContextLogger(Logger.getLogger(UpdateTitleDeploymentStatus.class));

	/**
	 * Key of the message field that holds the status value sent to the service.
	 */
	private static final String PARAM_DEPLOY_STATUS = "deployedStatus";
	
	public UpdateTitleDeploymentStatus() {
	}
	
	public UpdateTitleDeploymentStatus(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}
	
	@Override
	public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
		// Validation runs outside the try, so a missing field propagates as thrown, without the
		// log entry or wrapping below.
		Util.validateRequired(workflowMessage,new String[]{"mfTitleId", PARAM_DEPLOY_STATUS});
		String mfTitleId = Util.getStringValueTrimmed(workflowMessage, "mfTitleId");
		String status = Util.getStringValueTrimmed(workflowMessage, PARAM_DEPLOY_STATUS);
		
		try {
			return buildResponse(workflowMessage, getMediaFirstRestClient().updateTitleDeployedStatus(mfTitleId, status));
		} catch (MediaFirstAdaptorException e) {
			logger.error("Update title deployment status with failure!", e);
			throw new RuntimeException(e.getMessage(), e);
		}
	}

}
