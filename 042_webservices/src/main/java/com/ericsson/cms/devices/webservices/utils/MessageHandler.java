package com.ericsson.cms.devices.webservices.utils;

import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Message handler that receives soap message and performs operation
 */
public interface MessageHandler {

    /**
     * Returns the response message to send back for the given request.
     */
    WorkflowMessage handleMessage(WorkflowMessage message);

}
