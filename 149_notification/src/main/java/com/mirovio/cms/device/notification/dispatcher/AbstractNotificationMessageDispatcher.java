package com.mirovio.cms.device.notification.dispatcher;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.AbstractDispatcher;
import com.sysavio.workflow.adaptor.dispatcher.DispatcherException;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.MarshalException;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Abstract dispatcher to handle the request for notification dispatchers.
 */
public abstract class AbstractNotificationMessageDispatcher extends AbstractDispatcher {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AbstractNotificationMessageDispatcher.class));

    public AbstractNotificationMessageDispatcher() {
        
    }

    /**
     * Constructor with dispatcher configuration and destination.
     * @param conf configuration of dispatcher
     * @param destination destination instance
     */
    public AbstractNotificationMessageDispatcher(final IDispatcherConfiguration conf,
            final IDestination destination) {
        super(conf, destination);
    }

    /*
     * (non-Javadoc)
     * @see com.sysavio.workflow.adaptor.dispatcher.AbstractDispatcher#send(com.sysavio.workflow.message.IMessage)
     */
    @Override
    public IMessage send(final IMessage msg) throws DispatcherException {
        //Extract the workflow message
        WorkflowMessage message = extractWorkflowMessage(msg);

        // Calls the operation of sub-classes
        WorkflowMessage response;
        // Only RuntimeException is turned into a NACK; NotificationException from subclasses
        // reaches here that way, so the caller gets a normal response with "error-message" instead
        // of an exception.
        try {
            response = performOperation(message);
        } catch (final RuntimeException e) {
            final String errorMsg = "Failed to perform message operation: " + e.getMessage();
            response = generateNackMessage(message, errorMsg);
            logger.error(errorMsg);
        }
        
        // Serialize the WorkflowMessage to IMessage
        return serializeResponse(response);
    }

    /**
     * Performs the operation of the dispatcher.
     * @param workflowMessage request workflow message
     * @return response workflow message
     */
    public abstract WorkflowMessage performOperation(WorkflowMessage workflowMessage);

    /**
     * Creates and returns a new WorkflowMessage instance with a NACK status.
     * @param request request WorkflowMessage
     * @param errorMsg error message for the NACK
     * @return NACK workflow message instance
     */
    protected WorkflowMessage generateNackMessage(final WorkflowMessage request, 
                                                  final String errorMsg) {
        // The NACK is derived from the request so it stays correlated with it, and the error text
        // travels under the "error-message" key.
        WorkflowMessage response = WorkflowMessageFactory.createNackMessage(request);
        response.putValue("error-message", errorMsg);
        return response;
    }
    
    /**
     * Extract the workflow message from the IMessage.
     * @param msg IMessage containing workflow message
     * @return the extracted workflow message object
     * @throws DispatcherException workflow message parsing failed
     */
    private WorkflowMessage extractWorkflowMessage(final IMessage msg) 
            throws DispatcherException {
        try {
            // The payload must be the XML form of a WorkflowMessage; anything else fails here
            // before any subclass code runs.
            final Document document = XMLDocumentUtility.loadXml(msg.getPayload().getContent());
            return Unmarshaller.unmarshal(document);

        } catch (MarshalException | SAXException | IOException e) {
            throw new DispatcherException("Failed to parse workflow message: " + e.getMessage(), e);
        }
    }

    /**
     * Serialize the workflow message to IMessage instance.
     * @param response response message
     * @return IMessage instance
     * @throws DispatcherException serialization of response message failed
     */
    private IMessage serializeResponse(final WorkflowMessage response) throws DispatcherException {
        try {
            // Both ACK and NACK responses take this path, so a marshalling failure here throws
            // even after the operation already succeeded.
            final Document responseDoc = Marshaller.newMarshaller().marshal(response);
            String responseVal = XMLDocumentUtility.convertToString(responseDoc);
            
            final HTTPPayload payload = new HTTPPayload(responseVal);
            return new HTTPMessage(payload);

        } catch (final MarshalException e) {
            throw new DispatcherException("Could not serialize response to XML: " + e.getMessage(), e);
        }
    }

    /**
     * Get the parameter as a list.
     *
     * @param request request message
     * @param name input parameter name
     * @return a list of parameters
     * @throws DispatcherException if invalid
     */
    public static List getListParameter(final WorkflowMessage request, final String name) throws DispatcherException {
        // A missing parameter yields an immutable empty list, never null, so callers can call
        // isEmpty or size without a check; it must not be modified.
        final Object value = request.getParameterValue(name);
        if (value != null) {
            // Element types are not checked; a list of non-strings is returned as is and fails
            // only when elements are used.
            if (value instanceof List) {
                return (List) value;
            } else {
                throw new DispatcherException(String.format("The input parameter: %s is not a list", name));
            }
        }

        return Collections.emptyList();
    }

}
