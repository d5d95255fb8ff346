/*
 * Turns each incoming message into a workflow request, hands it to the subclass's
 * performOperation, and returns the marshalled reply as an HTTP message. send runs three steps in
 * order: extractWorkflowMessage unmarshals the payload XML, performOperation builds the reply, and
 * serializeResponse marshals that reply to an XML string. A RuntimeException from the operation
 * becomes a NACK reply carrying its message. A failure to parse the request or to serialize the
 * reply is thrown to the caller as DispatcherException.
 */
package com.ericsson.cms.profile.dispatcher;

import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.AbstractDispatcher;
import com.sysavio.workflow.adaptor.dispatcher.DispatcherException;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Base dispatcher for profile messages: parses the incoming workflow message,
 * performs the operation and returns the response as an HTTP message.
 */
public abstract class AbstractProfileMessageDispatcher extends AbstractDispatcher
{
    private static final Logger logger = Logger.getLogger(AbstractProfileMessageDispatcher.class);

    public AbstractProfileMessageDispatcher()
    {
        super();
    }

    public AbstractProfileMessageDispatcher(IDispatcherConfiguration conf, IDestination destination)
    {
        super(conf, destination);
    }

    @Override
    public IMessage send(IMessage msg) throws DispatcherException
    {
        WorkflowMessage workflowMessage = extractWorkflowMessage(msg);
        WorkflowMessage response;
        try
        {
            response = performOperation(workflowMessage);
        }
        catch (RuntimeException e)
        {
            String errorMessage = "Failed to perform operation, error: " + e.getMessage();
            response = generateNackMessage(workflowMessage, errorMessage);
            logger.error(errorMessage, e);
        }
        return serializeResponse(response);
    }

    /**
     * Any failure while marshalling or converting is wrapped in DispatcherException, with the
     * cause kept.
     */
    private IMessage serializeResponse(WorkflowMessage response) throws DispatcherException
    {
        try
        {
            Document responseDocument = Marshaller.newMarshaller().marshal(response);

            String responseValue = XMLDocumentUtility.convertToString(responseDocument);

            HTTPPayload httpPayload = new HTTPPayload(responseValue);

            HTTPMessage responseMsg = new HTTPMessage(httpPayload);

            return responseMsg;
        }
        catch (Exception e)
        {
            String errMsg = "Could not serialize the workflow message response to XML, error: " + e.getMessage();
            throw new DispatcherException(errMsg, e);
        }
    }

    /**
     * When the request cannot be parsed, no reply is built; the exception leaves send before
     * performOperation runs.
     */
    private WorkflowMessage extractWorkflowMessage(IMessage msg) throws DispatcherException
    {
        try
        {
            Document doc = XMLDocumentUtility.loadXml(msg.getPayload().getContent());

            WorkflowMessage workflowMessage = Unmarshaller.unmarshal(doc);

            return workflowMessage;
        }
        catch (Exception e)
        {
            String errMsg = "Failed to parse the workflow message, error: " + e.getMessage();
            throw new DispatcherException(errMsg, e);
        }
    }

    /**
     * Any value that is not a List, including a missing one, throws. Inside send this becomes a
     * NACK such as "Failed to perform operation, error: Parameter ids is required".
     */
    protected List<String> getListParameter(WorkflowMessage request, String name)
    {
        Object value = request.getParameterValue(name);

        if (value instanceof List)
        {
            return (List<String>) value;
        }
        throw new RuntimeException("Parameter " + name + " is required");
    }

    /**
     * The factory builds the NACK from the request, and error-message is then added to it.
     */
    protected WorkflowMessage generateNackMessage(WorkflowMessage request, String errorMessage)
    {
        WorkflowMessage response = WorkflowMessageFactory.createNackMessage(request);

        response.putValue("error-message", errorMessage);

        return response;
    }

    protected abstract WorkflowMessage performOperation(WorkflowMessage request);
}
