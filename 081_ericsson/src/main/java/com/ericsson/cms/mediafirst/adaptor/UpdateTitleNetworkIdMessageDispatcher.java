/*
 * Updates a title's network id through the REST client and returns the reply as a workflow
 * message. Only the title id must be present. Any failure is logged and rethrown as a plain
 * RuntimeException.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class UpdateTitleNetworkIdMessageDispatcher extends AbstractMediaFirstMessageDispatcher {	
		
	private final static Logger logger = new TitleWoContextLogger(Logger.getLogger(UpdateTitleNetworkIdMessageDispatcher.class));
		
	public UpdateTitleNetworkIdMessageDispatcher() { }	
    public UpdateTitleNetworkIdMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }
	
	@Override
	public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
		try{
			Util.validateRequired(workflowMessage,new String[]{"mfTitleId"});
			String mfTitleId = Util.getStringValueTrimmed(workflowMessage,"mfTitleId");
			// The network id is optional and is passed to the client exactly as read, even when
			// the field is missing.
			String networkId = Util.getStringValueTrimmed(workflowMessage, "networkId");
			
			// The argument order is network id first, then title id.
			return buildResponse(workflowMessage, getMediaFirstRestClient().updateTitleNetworkId(networkId, mfTitleId));
		} catch (Exception e) {
			String nackMsg = "An error occurs during the updating of Title network ID. " + e.getMessage();
			logger.error(nackMsg, e);
			throw new RuntimeException(nackMsg, e);
		}
	}
}
