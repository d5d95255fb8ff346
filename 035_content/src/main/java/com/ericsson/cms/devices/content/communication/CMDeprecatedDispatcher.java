package com.ericsson.cms.devices.content.communication;

import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Superclass for all deprecated CM dispatchers.  Has functionality to write a deprecation message into
 * responses from the described dispatcher.
 */
@Deprecated
public abstract class CMDeprecatedDispatcher extends CMDispatcher {
    /**
     * Response key reserved for the deprecation message.
     */
    protected static final String DEPRECATION_MESSAGE = "_message_";

    /**
     * UID of the replacement message for this deprecation, 01AAAA, is an example of a proper UID
     */
    protected final String replacementUID;

    /**
     * Short description for the replacement message
     */
    protected final String replacementMessageName;

    /**
     * Default constructor
     * @param conf
     * @param destination
     * @param replacementUID
     * @param replacementMessageName
     */
    public CMDeprecatedDispatcher(IDispatcherConfiguration conf, IDestination destination, String replacementUID, String replacementMessageName) {
        super(conf, destination);
        this.replacementUID = replacementUID;
        this.replacementMessageName = replacementMessageName;;
    }

    /**
     * Writes the deprecation message using this.replacementUID and this.replacementMessageName
     */
    @Override
    protected WorkflowMessage generateResponse(WorkflowMessage request) {
        WorkflowMessage response = super.generateResponse(request);
        writeDeprecationMessage(response, this.replacementUID, this.replacementMessageName);
        return response;
    }

    /**
     * Writes the deprecation message using this.replacementUID and this.replacementMessageName
     */
    @Override
    protected WorkflowMessage generateNackMessage(WorkflowMessage request, String errorMessage) {
        WorkflowMessage response = super.generateNackMessage(request, errorMessage);
        writeDeprecationMessage(response, this.replacementUID, this.replacementMessageName);
        return response;
    }

    /**
     * Generates a deprecation message from the passed in replacement UID and replacement messagename, and then
     * calls {@link #writeDeprecationMessage(WorkflowMessage, String)}
     * @param response
     * @param replacementUID
     * @param replacementMessageName
     */
    protected void writeDeprecationMessage(WorkflowMessage response, String replacementUID, String replacementMessageName) {
        String message = "This message has been deprecated, please replace with " + replacementUID + " - " + replacementMessageName;
        writeDeprecationMessage(response, message);
    }

    /**
     * Writes a custom deprecation message into the response
     * @param response WorkflowMessage response message
     * @param message requirements clarifying message
     */
    protected void writeDeprecationMessage(WorkflowMessage response, String message) {
        response.putValue(DEPRECATION_MESSAGE, message);
    }

}
