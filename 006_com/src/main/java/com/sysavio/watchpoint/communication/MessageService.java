/*
 * Serves as the base for message services: it turns an incoming IMessage whose payload is XML into
 * a WorkflowMessage, picks a MessageHandler by the message's UID, and turns the handler's result
 * back into an IMessage. In receive, data flows through getWorkflowMessage, then a
 * MessageHandlerFactory built from the classpath resource named by configurationFileName, then the
 * handler, then getIMessage. Any failure while parsing, looking up or handling becomes a NACK
 * built by generateNackMessage, so a reply still goes out. Only a failure while marshalling the
 * reply makes receive return null. Subclasses supply the resource name through the constructor;
 * start and stop do nothing here.
 */
package com.sysavio.watchpoint.communication;

import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.communication.config.MessageHandlerConfigurationException;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.communication.config.MessageHandlerFactory;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

import java.io.InputStream;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * This class is provides skeletal implementation of IMessageService for handling messages.
 */
public abstract class MessageService implements IMessageService {

    private static final Logger logger = Logger.getLogger(MessageService.class);
    /**
     * UID placed on a NACK when the incoming message could not be parsed, so no real UID is known.
     */
    private static final String UNKNOWN_UID = "Unknown UID";
    /**
     * Classpath resource name, read through the class loader each time receive is called.
     */
    protected String configurationFileName;

    protected MessageService(String configurationFileName) {
        this.configurationFileName = configurationFileName;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public IMessage receive(IMessage message) {
        // Declared outside the try blocks so the catch blocks can see them; wfMessage stays null
        // if parsing fails, and generateNackMessage relies on that.
        WorkflowMessage wfMessage = null;
        WorkflowMessage result = null;
        String messageUID = null;
        IMessage responseMessage = null;

        try {
            try {
                wfMessage = getWorkflowMessage(message);
                // Used both to choose the handler and in error logs; it stays null when parsing
                // fails before this line.
                messageUID = wfMessage.getMessageUID().getUID();

                logger.info("Received valid Workflow Message with UID: " + messageUID);

                // Get message processor 
                InputStream inStream =
                    this.getClass().getClassLoader()
                        .getResourceAsStream(configurationFileName);

                // A new factory is built from a freshly opened resource stream for every message
                // handled.
                MessageHandlerFactory factory = new MessageHandlerFactory(inStream);
                // The handler is chosen by the message UID, so each message type can map to its
                // own handler in the configuration.
                MessageHandler handler = factory.getMessageHandler(messageUID);

                result = handler.handleMessage(wfMessage);
            } catch (MessageHandlerConfigurationException mhce) {
                // A configuration error is logged with the UID it failed for, then answered with a
                // NACK like any other error.
                logger.error("Failed to load the Message Handler for the UID: " + messageUID, mhce);
                result = generateNackMessage(wfMessage, mhce);
            } catch (Exception e) {
                logger.error("Exception while processing the message", e);
                // wfMessage may be null here, for example when the payload was not valid XML; the
                // NACK then carries the unknown UID.
                result = generateNackMessage(wfMessage, e);
            }

            // Kept in its own try so a marshalling failure is not turned into a NACK, which would
            // also need marshalling; responseMessage just stays null.
            try {
                // Convert workflow Message to IMessage
                responseMessage = getIMessage(result);
            } catch (Exception e) {
                // If this fails, simply log it and return a null IMessage
                logger.error("Exception while marshalling the response workflow message", e);
            }

        } catch (Exception e) {
            // This should never happen, but log the exception anyway
            logger.error("Unexpected error when processing the message.", e);
        }
        // Null only when the reply could not be marshalled or something outside the handled cases
        // failed.
        return responseMessage;
    }

    /**
     * This method converts the IMessage to a WorkflowMessage.
     * 
     * @param message
     * @return wfMessage - WorkflowMessage
     * @throws Exception
     */
    protected WorkflowMessage getWorkflowMessage(IMessage message)
        throws Exception {
        // The payload content is parsed as an XML document before being unmarshalled, so a non-XML
        // payload fails here.
        Document doc = XMLDocumentUtility.loadXml(message.getPayload().getContent());
        WorkflowMessage wfMessage = Unmarshaller.unmarshal(doc);

        return wfMessage;
    }

    /**
     * This method converts the WorkflowMessage to an IMessage.
     * 
     * @param message
     * @return IMessage
     * @throws Exception
     */
    protected IMessage getIMessage(WorkflowMessage message)
        throws Exception {
        // Reverse of getWorkflowMessage: marshal to a DOM document, serialize it to text, wrap it
        // as a string payload.
        Document document = Marshaller.newMarshaller().marshal(message);
        String documentText = XMLDocumentUtility.convertToString(document);
        return new MessageImpl(new StringPayload(documentText));
    }

    /**
     * This method generates a Nack message based of the WorkflowMessage object and/or the error
     * that occurred.
     * 
     * @param message - WorkflowMessage
     * @param ex - The error that occurred
     * @return WorkflowMessage - NACK message
     */
    protected WorkflowMessage generateNackMessage(WorkflowMessage message, Throwable ex) {
        // With no parsed message, the NACK gets the unknown UID and a null key.
        IMessageUID uid = message != null ? message.getMessageUID() : new MessageUIDImpl(UNKNOWN_UID);
        IMessageKey key = message != null ? message.getKey() : null;

        WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.nack);

        // Default code; only a MessageHandlerException with a non-null code replaces it. For
        // example, one whose getErrorCode returns null still yields ERR-001.
        String errorCode = "ERR-001";
        if (ex instanceof MessageHandlerException) {
            MessageHandlerException mhException = (MessageHandlerException) ex;
            String code = mhException.getErrorCode();
            if (code != null) {
                errorCode = code;
            }
        }

        response.putValue("error-code", errorCode);
        response.putValue("error-message", ex.getMessage());

        return response;
    }

}
