package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageHandler;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Base of the site handlers that fill the response they are given (its type and values): the
 * response is answered, and an exception of the operation as a NACK with its message.
 */
public abstract class SiteManagementMessageHandler implements MessageHandler {

    @Override
    public WorkflowMessage handleMessage(WorkflowMessage message) {
        WorkflowMessage response = new WorkflowMessage(message.getMessageUID(), message.getKey());
        try {
            performOperation(message, response);
        } catch (Exception ex) {
            response.setType(WorkflowMessage.MessageType.nack);
            response.putValue("error-message", ex.getMessage());
        }
        response.setSource(new HTTPDevice(HandlerUtil.getSourceString()));
        return response;
    }

    protected abstract void performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception;

    protected void validateRequired(WorkflowMessage message, String... paramNames) {
        Util.validateRequired(message, paramNames);
    }
}
