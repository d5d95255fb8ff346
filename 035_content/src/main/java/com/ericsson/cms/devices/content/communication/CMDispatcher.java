package com.ericsson.cms.devices.content.communication;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Superclass for all CM dispatchers.  Has built in generateResponse which catches all Exceptions
 * and re-throws them as RuntimeExceptions.
 */
public abstract class CMDispatcher extends ContentMessageDispatcher {

    /**
     * Default constructor
     * @param conf
     * @param destination
     */
    public CMDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    /**
     * Delegates to {@link #handleWorkflowMessage(WorkflowMessage)}, rethrowing RuntimeExceptions as they are
     * and wrapping any other Exception in a RuntimeException.
     * @param request message in for this dispatcher.
     */
    @Override
    protected WorkflowMessage generateResponse(WorkflowMessage request) {
        try {
            return handleWorkflowMessage(request);
        }
        catch (RuntimeException e) {
            throw e;
        }
        catch (Exception e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Handles the message and builds the response.  Can be called directly.
     * @param message
     * @return
     * @throws Exception
     */
    public abstract WorkflowMessage handleWorkflowMessage(WorkflowMessage message) throws Exception;
}
