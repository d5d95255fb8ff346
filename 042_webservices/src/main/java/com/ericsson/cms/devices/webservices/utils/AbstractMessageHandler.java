/*
 * Provides the common request and reply template for workflow message handlers. handleMessage
 * builds an empty reply that carries the request's UID and key, lets the subclass's
 * performOperation fill it, and turns any exception into a nack reply whose payload holds the
 * exception message. Subclasses call the validate helpers inside performOperation, so a missing,
 * blank, non-numeric or negative parameter surfaces as a nack rather than propagating to the
 * caller. The reply's source is stamped with the transport URL of the current Axis call, read
 * through HandlerUtil.
 */
package com.ericsson.cms.devices.webservices.utils;

import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowPayload;

import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;

import org.apache.log4j.Logger;

/**
 * Template for message handlers
 */
public abstract class AbstractMessageHandler implements MessageHandler {

    private Logger logger = Logger.getLogger(AbstractMessageHandler.class);

    public static final String ASYNC_MESSAGE_UID = "070107";

    public WorkflowMessage handleMessage(WorkflowMessage message) {

        // Created before the try so that, if performOperation throws, the nack still goes out on
        // this reply with the request's UID and key. A reply returned by performOperation replaces
        // it only when the operation succeeds.
        WorkflowMessage response = createEmptyResponseMessage(message);

        try {
            response = performOperation(message, response);
        } catch (Exception ex) {
            response.setType(WorkflowMessage.MessageType.nack);
            // Set before the overridable hook runs, so a subclass that overrides
            // handleOperationException still gets the error text in the reply.
            response.putValue("error-message", ex.getMessage());
            handleOperationException(ex, response);

        }
        // Set again here because performOperation may return a different message from the one
        // built by createEmptyResponseMessage.
        response.setSource(new HTTPDevice(HandlerUtil.getSourceString()));
        return response;
    }

    /**
     * Receives the request and the prepared empty reply, and returns the reply to send. Any thrown
     * exception becomes a nack in handleMessage.
     */
    protected abstract WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception;

    protected void handleOperationException(Throwable ex, WorkflowMessage response) {
        writeErrorProperties(response, ex);
        logger.error("Failed to perform Operation, error: " + ex.getMessage(), ex);
    }

    protected WorkflowMessage createEmptyResponseMessage(WorkflowMessage message) {
        IMessageUID messageUID = message.getMessageUID();
        WorkflowMessage wfMessage = new WorkflowMessage(messageUID, message.getKey());
        wfMessage.setSource(new HTTPDevice(HandlerUtil.getSourceString()));
        return wfMessage;
    }

    /**
     * Puts only the exception message into the payload under "error-message". An exception without
     * a message, such as a bare NullPointerException, passes null here.
     */
    protected void writeErrorProperties(WorkflowMessage response, Throwable ex) {
        WorkflowPayload payload = response.getPayload();
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        payload.putValue("error-message", ex.getMessage());
    }

    /**
     * Closing the encoder flushes the buffered stream; reading the byte stream before close would
     * give partial XML. Bytes are decoded as UTF-8, the encoding XMLEncoder writes.
     */
    protected String serializeObject(Object obj) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        BufferedOutputStream bufStream = new BufferedOutputStream(outStream);
        XMLEncoder encoder = new XMLEncoder(bufStream);
        encoder.writeObject(obj);
        encoder.close();
        return new String(outStream.toByteArray(), Charset.forName("UTF-8"));
    }

    /**
     * Throws on the first name whose value is absent, empty or whitespace only, and a null array
     * or no names passes. Example: a value of " " for "titleId" fails with "Parameter titleId is
     * not found or does not have value".
     */
    protected void validateRequired(WorkflowMessage message, String... paramNames) {
        if (paramNames != null) {
            for (String paramName : paramNames) {
                if (HandlerUtil.getStringValueTrimmed(message, paramName) == null) {
                    throw new RuntimeException("Parameter " + paramName + " is not found or does not have value");
                }
            }
        }
    }
    
    /**
     * For each name, a value that Long cannot parse is reported as "cannot be a string" instead of
     * a NumberFormatException.
     */
    public void validateIfNegative(WorkflowMessage message, String... paramNames) {
        if (paramNames != null) {
            for (String paramName : paramNames) {
                Long par = null;
                try {
                    par = HandlerUtil.getLongValue(message, paramName);
                } catch (NumberFormatException e) {
                    throw new RuntimeException("Parameter " + paramName + " cannot be a string");
                }
                // Shifting a long right by 63 copies the sign bit into every bit. This gives 0 for
                // zero or positive values and -1 for negatives, so -5 fails while 0 and 7 pass.
                if (par >> 63 != 0) {
                    throw new RuntimeException("Parameter " + paramName + " must be positive numeric values. ");
                }
            }
        }

    }

    /**
     * Applies the same rule as validateRequired to list parameters: it fails when the value is
     * absent or every entry is blank. A value that is not a list fails inside HandlerUtil with its
     * own message.
     */
    protected void validateListParamRequired(WorkflowMessage message, String... paramNames) {
        if (paramNames != null) {
            for (String paramName : paramNames) {
                if (HandlerUtil.getListOfStringValueTrimmed(message, paramName) == null) {
                    throw new RuntimeException("Parameter " + paramName + " is not found or does not have value");
                }
            }
        }
    }

    protected Object getMessageParameter(WorkflowMessage message, String name) {
        return message.getPayload().getParameterValue(name);
    }

    /**
     * Lets a subclass or a test replace the logger used by handleOperationException.
     */
    protected void setLogger(Logger logger) {
        this.logger = logger;
    }
}
