package com.ericsson.cms.devices.webservices.utils;

import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;
import com.sysavio.workflow.message.WorkflowPayload;

import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;

import org.apache.log4j.Logger;

/**
 * Subclasses implement performOperation. handleMessage turns any exception it throws into a nack
 * with "error-message" set.
 */
public abstract class AbstractMessageHandler implements MessageHandler {
    private Logger logger = Logger.getLogger(AbstractMessageHandler.class);

    public static final String ASYNC_MESSAGE_UID = "070107";

    /**
     * Handle the coming message. If the underlying operation is not successful, sets the message type to NackMessage and adds the exception message<br/>
     * to underlying WorkflowPayload.
     */
    @Override
    public WorkflowMessage handleMessage(WorkflowMessage message) {
        // Created before the try so the catch block can fill it. If performOperation returns a
        // different message, that message is sent instead.
        WorkflowMessage response = createEmptyResponseMessage(message);

        try {
            response = performOperation(message, response);
        } catch (Exception ex) {
            response.setType(MessageType.nack);
            // Set here even when a subclass overrides handleOperationException.
            response.putValue("error-message", ex.getMessage());
            handleOperationException(ex, response);
        }

        // Applied to whatever message performOperation returned, including one it built itself.
        response.setSource(new HTTPDevice(HandlerUtil.getSourceString()));

        return response;
    }

    /**
     * Perform the underlying action, return the message with populated parameters that need to be saved in WorkflowPayload.
     * 
     * @param message
     * @param response
     * @throws Exception
     *             exception that occurs when use case is not successful
     */
    protected abstract WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response)
            throws Exception;

    /**
     * Handle the exception that occurred while performing the operation. By default, writes the exception message to WorkflowPayload.
     * 
     * @param ex
     * @param response
     */
    protected void handleOperationException(Throwable ex, WorkflowMessage response) {
        writeErrorProperties(response, ex);
        logger.error("Failed to perform Operation, error: ", ex);
    }

    /**
     * Creates a message to be a response for the input message. In this message UID and key are taken from the input<br/>
     * message.
     * 
     * @param message
     */
    protected WorkflowMessage createEmptyResponseMessage(WorkflowMessage message) {
        IMessageUID messageUID = message.getMessageUID();

        WorkflowMessage wfMessage = new WorkflowMessage(messageUID, message.getKey());
        wfMessage.setSource(new HTTPDevice(HandlerUtil.getSourceString()));

        return wfMessage;
    }

    /**
     * Writes the exception message to WorkflowPayload
     * 
     * @param response
     * @param ex
     */
    protected void writeErrorProperties(WorkflowMessage response, Throwable ex) {
        WorkflowPayload payload = response.getPayload();
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        payload.putValue("error-message", ex.getMessage());
    }

    /**
     * Serializes the object using the XML encoder to xml format.
     * 
     * @param obj
     *            object to serialize
     */
    protected String serializeObject(Object obj) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        BufferedOutputStream bufStream = new BufferedOutputStream(outStream);
        XMLEncoder encoder = new XMLEncoder(bufStream);
        encoder.writeObject(obj);
        // close() flushes the encoder and the buffered stream. Without it outStream can be empty
        // or cut short.
        encoder.close();

        // Decoded as UTF-8, the encoding XMLEncoder writes.
        return new String(outStream.toByteArray(), Charset.forName("UTF-8"));
    }

    protected void validateRequired(WorkflowMessage message, String... paramNames) {
        if (paramNames != null) {
            for (String paramName : paramNames) {
                // A null from the trimmed lookup counts as a missing or empty parameter.
                if (HandlerUtil.getStringValueTrimmed(message, paramName) == null) {
                    throw new RuntimeException(
                            String.format("Parameter %s is not found or does not have value", paramName));
                }
            }
        }
    }

    public void validateIfNegative(WorkflowMessage message, String... paramNames) {
        if (paramNames != null) {
            for (String paramName : paramNames) {
                Long par = null;
                try {
                    par = HandlerUtil.getLongValue(message, paramName);
                } catch (NumberFormatException e) {
                    // Only NumberFormatException is reworded. Other exceptions propagate
                    // unchanged.
                    throw new RuntimeException("Parameter " + paramName + " cannot be a string");
                }
                // sign bit set means the value is negative
                if ((par >> 63) != 0) {
                    throw new RuntimeException("Parameter " + paramName + " must be positive numeric values. ");
                }
            }
        }
    }

    protected void validateListParamRequired(WorkflowMessage message, String... paramNames) {
        if (paramNames != null) {
            for (String paramName : paramNames) {
                // List form of validateRequired: a null list counts as missing.
                if (HandlerUtil.getListOfStringValueTrimmed(message, paramName) == null) {
                    throw new RuntimeException(
                            String.format("Parameter %s is not found or does not have value", paramName));
                }
            }
        }
    }

    protected Object getMessageParameter(WorkflowMessage message, String name) {
        return message.getPayload().getParameterValue(name);
    }

    /**
     * Subclasses pass their own logger so handleOperationException logs under their class.
     */
    protected void setLogger(Logger logger) {
        this.logger = logger;
    }
}
