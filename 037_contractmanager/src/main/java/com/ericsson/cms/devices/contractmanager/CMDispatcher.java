package com.ericsson.cms.devices.contractmanager;

import com.ericsson.service.ContractManagerValidationException;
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

import org.w3c.dom.Document;

// Base dispatcher: parses the workflow message, delegates to subclasses and serializes the response
public abstract class CMDispatcher extends AbstractDispatcher {

    public CMDispatcher() {
    }

    public CMDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    /**
     * Parsing failures escape as DispatcherException, but any exception thrown while generating
     * the response becomes a NACK, so callers see business and validation errors as a normal
     * reply.
     */
    @Override
    public IMessage send(IMessage msg) throws DispatcherException {

        WorkflowMessage workflowMessage = extractWorkflowMessage(msg);
        WorkflowMessage response = null;

        try {
            response = generateResponse(workflowMessage);
        } catch (Exception e) {
            // A validation exception may arrive wrapped, for example by a container call, so the
            // cause chain is searched before falling back to the generic message.
            ContractManagerValidationException cmve = findContractManagerValidationException(e);
            if (cmve != null) {
                String errorMessage = "";
                // Each validation message ends with a newline, so two messages "a" and "b" give
                // "a\nb\n"; an empty list gives an empty error text.
                for (String validationError : cmve.getValidationMessages()) {
                    errorMessage += validationError + "\n";
                }
                response = WorkflowMessageFactory.createNackMessage(workflowMessage);
                response.putValue("error-message", errorMessage);
            } else {
                response = WorkflowMessageFactory.createNackMessage(workflowMessage);
                response.putValue("error-message", e.getLocalizedMessage());
            }
        }

        return serializeResponse(response);
    }

    /**
     * Interface method to be implemented by any subclasses of this Dispatcher. This is where
     * validation parameters, business logic and response generation is supposed to happen.
     *
     * @param workflowMessage WorkflowMessage instance containing the request payload
     * @return WorkflowMessage instance with the response payload
     * @throws ContractManagerValidationException Thrown when validation fail
     */
    protected abstract WorkflowMessage generateResponse(WorkflowMessage workflowMessage) throws ContractManagerValidationException;

    /**
     * Throws IllegalArgumentException for the first parameter that is absent, null or blank after
     * trimming; send turns it into a NACK carrying that message.
     */
    protected void validateRequiredParameters(WorkflowMessage message, String... paramNames) {
        if (paramNames == null){
            return;
        }
        for (String paramName : paramNames){
            if (getTrimmedStringValue(message, paramName) == null){
                throw new IllegalArgumentException("Parameter " + paramName + " was not found or does not have value");
            }
        }
    }

    /**
     * Returns null for a missing payload, a missing value or a value that is only whitespace, so
     * callers can treat all three alike.
     */
    protected String getTrimmedStringValue(WorkflowMessage message, String paramName) {
        if (message.getPayload() == null){
            return null;
        }
        String value = message.getValue(paramName);
        if (value == null){
            return null;
        }
        value = value.trim();
        if (value.length() == 0) {
            return null;
        }
        return value;
    }

    /**
     * Initializes a new WorkflowMessage instance based on the workflow message object
     * parsed out from the IMessage object
     *
     * @param msg The IMessage object containing the WorkflowMessage payload
     * @return A new WorkflowMessage instance
     * @throws DispatcherException Will be thrown if an error occurs while parsing the message
     */
    private WorkflowMessage extractWorkflowMessage(IMessage msg) throws DispatcherException {
        WorkflowMessage workflowMessage = null;
        try {
            Document doc = XMLDocumentUtility.loadXml(msg.getPayload().getContent());
            workflowMessage = Unmarshaller.unmarshal(doc);
            return workflowMessage;
        } catch (Exception e) {
            String errMsg = "Failed to parse the workflow message, error: " + e.getMessage();
            throw new DispatcherException(errMsg, e);
        }
    }

    /**
     * Initializes a new IMessage response object, with a generated response payload,
     * built upon the received WorkflowMessage deserialized entity
     *
     * @param response The WorkflowMessage business entity instance
     * @return A new IMessage object containing the serialization of the response
     * @throws DispatcherException Will be thrown if the serialization fails
     */
    private IMessage serializeResponse(WorkflowMessage response) throws DispatcherException {
        try {
            Document responseDocument = Marshaller.newMarshaller().marshal(response);
            String responseValue = XMLDocumentUtility.convertToString(responseDocument);
            HTTPPayload httpPayload = new HTTPPayload(responseValue);
            HTTPMessage responseMsg = new HTTPMessage(httpPayload);
            return responseMsg;
        } catch (Exception e) {
            String errMsg = "Could not serialize the workflow message response to XML, error: " + e.getMessage();
            throw new DispatcherException(errMsg, e);
        }
    }

    /**
     * Returns the exception itself or the first validation exception found among its causes,
     * nearest first; returns null when none is found.
     */
    private ContractManagerValidationException findContractManagerValidationException(Exception e) {
        ContractManagerValidationException result = null;

        if (e instanceof ContractManagerValidationException){
            result = (ContractManagerValidationException) e;
        } else {
            Throwable current = e;
            while (current.getCause() != null){
                current = current.getCause();
                if (current instanceof ContractManagerValidationException){
                    result = (ContractManagerValidationException) current;
                    break;
                }
            }
        }

        return result;
    }

}
