/*
 * Converts an incoming HTTP message into a WorkflowMessage, passes it to the subclass's
 * generateResponse, and marshals the reply back into an XML HTTP message. A RuntimeException from
 * the subclass becomes a nack reply instead of propagating. Failures while parsing the request or
 * serializing the reply are raised as DispatcherException.
 */
package com.ericsson.cms.devices.sites;

import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.AbstractDispatcher;
import com.sysavio.workflow.adaptor.dispatcher.DispatcherException;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public abstract class SMDispatcher extends AbstractDispatcher {
    private static final Logger logger = Logger.getLogger(SMDispatcher.class);

    public SMDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    /**
     * Only the first and third stages can throw. Because generateResponse declares no checked
     * exceptions, the middle catch covers every failure from it, so a caller still receives a
     * reply built from the request's UID and key.
     */
    public IMessage send(IMessage msg) throws DispatcherException {
        WorkflowMessage message;
        WorkflowMessage response = null;
        try {
            message = getWorkflowMessage(msg);
        } catch (Exception e) {
            String errMsg = "Could not parse the message";
            throw new DispatcherException(errMsg, e);
        }

        try {
            response = generateResponse(message);
        } catch (RuntimeException e) {
            String errorMessage = "Failed to perform operation, error: " + e.getLocalizedMessage();
            // The nack text is built from getLocalizedMessage, which may be null. In that case the
            // string reads "error: null".
            response  = generateNackMessage(message, errorMessage);
        }

        try {
            // Ack and nack replies alike go through marshal to DOM, then to a string, and become
            // the payload of a fresh HTTPMessage.
            Document docResponse = Marshaller.newMarshaller().marshal(response);
            HTTPPayload httpPayload= new HTTPPayload(XMLDocumentUtility.convertToString(docResponse));
            IMessage responseMsg = new HTTPMessage(httpPayload);
            logger.debug("Generated message: " + responseMsg);

            return responseMsg;
        } catch (Exception e) {
            String errMsg = "Could not parse the message";
            throw new DispatcherException(errMsg, e);
        }
    }

    /**
     * Subclasses return the full reply here. They may build a nack themselves through
     * generateNackMessage instead of throwing.
     */
    protected abstract WorkflowMessage generateResponse(WorkflowMessage message);
    
    /**
     * The payload content is parsed as XML and then unmarshalled. Any exception here surfaces from
     * send as a DispatcherException.
     */
    protected WorkflowMessage getWorkflowMessage(IMessage message) throws Exception {
        Document doc = XMLDocumentUtility.loadXml(message.getPayload().getContent());
        return Unmarshaller.unmarshal(doc);
    }
    
    protected WorkflowMessage generateNackMessage(WorkflowMessage message, String msg) {
        // A null message is tolerated: the reply then falls back to an "Unknown UID" and a null
        // key.
        IMessageUID messageUID = (message != null ? message.getMessageUID() : new MessageUIDImpl("Unknown UID"));
        IMessageKey key = (message != null ? message.getKey() : null);

        WorkflowMessage response = new WorkflowMessage(messageUID, key,
                WorkflowMessage.MessageType.nack);
        // The caller reads the failure text from the "error-message" value.
        response.putValue("error-message", msg);

        return response;
    }
}
