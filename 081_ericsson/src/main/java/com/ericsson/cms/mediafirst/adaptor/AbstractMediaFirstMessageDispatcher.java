package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.IMediaFirstApiFeature;
import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.ericsson.cms.mediafirst.client.MediaFirstRestClient;
import com.ericsson.cms.mediafirst.entity.CulturedString;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.AbstractDispatcher;
import com.sysavio.workflow.adaptor.dispatcher.DispatcherException;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public abstract class AbstractMediaFirstMessageDispatcher extends AbstractDispatcher
{
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AbstractMediaFirstMessageDispatcher.class));

    public AbstractMediaFirstMessageDispatcher()
    {
    }
    
    public AbstractMediaFirstMessageDispatcher(IDispatcherConfiguration conf, IDestination destination)
    {
        super(conf, destination);
    }

    /**
     * Only RuntimeExceptions from performOperation become a NACK. Failures to parse the request or
     * serialize the response are thrown as DispatcherException, and no NACK is returned.
     */
    @Override
    public IMessage send(IMessage msg) throws DispatcherException
    {
        WorkflowMessage workflowMessage = extractWorkflowMessage(msg);
        WorkflowMessage response;
        try {
            response = performOperation(workflowMessage);
        } catch (RuntimeException e) {
            String errorMessage = "Failed to perform the operation, error: " + e.getMessage();
            response = generateNackMessage(workflowMessage, errorMessage);
            logger.error(errorMessage, e);
        }
        return serializeResponse(response);
    }

    private IMessage serializeResponse(WorkflowMessage response) throws DispatcherException
    {
        try {
            Document responseDocument = Marshaller.newMarshaller().marshal(response);
            String responseValue = XMLDocumentUtility.convertToString(responseDocument);
            HTTPPayload httpPayload = new HTTPPayload(responseValue);
            return new HTTPMessage(httpPayload);
        } catch (Exception e) {
            String errMsg = "Could not serialize the workflow message response to XML, error: " + e.getMessage();
            throw new DispatcherException(errMsg, e);
        }
    }
    
    private WorkflowMessage extractWorkflowMessage(IMessage msg) throws DispatcherException
    {
        try {
            Document doc = XMLDocumentUtility.loadXml(msg.getPayload().getContent());
            WorkflowMessage workflowMessage = Unmarshaller.unmarshal(doc);
            return workflowMessage;
        } catch (Exception e) {
            String errMsg = "Failed to parse the workflow message, error: " + e.getMessage();
            throw new DispatcherException(errMsg, e);
        }
    }

    protected WorkflowMessage generateNackMessage(WorkflowMessage request, String errorMessage)
    {
        WorkflowMessage response = WorkflowMessageFactory.createNackMessage(request);
        response.putValue("error-message", errorMessage);
        return response;
    }

    /**
     * Retrieves the connection URL from the destination of the dispatcher
     * 
     * @return the connection URL
     */
    protected URL getConnectionUrl() 
    {
	// A destination that is not an HTTPDevice leaves the URL empty, and new URL("") throws. That
	// surfaces as MediaFirstRunTimeException, not as a null URL.
	try {
	    String connectionUrl = "";

	    // only an HTTPDevice destination provides a URL
	    if (getDestination() instanceof HTTPDevice) {
		connectionUrl = ((HTTPDevice) getDestination()).getUrl();
	    }

	    return new URL(connectionUrl);
	} catch (MalformedURLException e) {
	    String message = "An error occurs during the process of retrieving URL from connections string: ";
	    throw new MediaFirstRunTimeException(message, e);
	}
    }
	
    /**
     * Build a acknowledgment response of the call or an error response from the mediafirst response
     * 
     * @param workflowMessage the incoming messages encapsulating the request that will be used as a parameter in the nack creation if needed
     * @param mediaFirstResponse The response from Media First API
     * @return An ACK or a NACK, both carrying the mediafirst request id
     */
    protected WorkflowMessage buildResponse(WorkflowMessage workflowMessage, MediaFirstResponse mediaFirstResponse) 
    {
        WorkflowMessage responseMsg;
        if (mediaFirstResponse.getResult()) {
            responseMsg = WorkflowMessageFactory.createAckMessage(workflowMessage);
        } else {
            // The NACK still carries mfRequestId, set below, so a failed call can be traced.
            responseMsg = generateNackMessage(workflowMessage, mediaFirstResponse.messageWithStatusCode());
        }
        responseMsg.putValue("mfRequestId", mediaFirstResponse.buildMfRequestId());
        return responseMsg;
    }

    /**
     *	Build a response with multiple media first request ids.
     */
    protected WorkflowMessage buildResponse(WorkflowMessage workflowMessage, List<MediaFirstResponse> mediaFirstResponseList)
    {
    	//build all MF request Ids
        StringJoiner mfRequestIds = new StringJoiner(",");
        // Request ids are joined with "," and errors with ";". For example, two responses give
        // "id1,id2", and if both fail, "err1;err2". An empty list gives an ACK with an empty id
        // string.
        StringJoiner errorMessages = new StringJoiner(";");
        for (MediaFirstResponse mfResponse : mediaFirstResponseList) {
            mfRequestIds.add(mfResponse.buildMfRequestId());
            if (!StringUtils.isEmpty(mfResponse.getCustomizedErrorMessage())) {
                errorMessages.add(mfResponse.getCustomizedErrorMessage());
            }
        }

        // based on error messages for ACK or NACK
        WorkflowMessage responseMsg;
        // The result is a NACK as soon as any one response has a non-empty customized error, even
        // if others succeeded.
        if (StringUtils.isEmpty(errorMessages.toString())) {
            responseMsg = WorkflowMessageFactory.createAckMessage(workflowMessage);
        } else {
            responseMsg = generateNackMessage(workflowMessage, errorMessages.toString());
        }

        responseMsg.putValue("mfRequestIds", mfRequestIds.toString());
        return responseMsg;
    }

    /**
     *
     * Build an ack response with error message so later on it can log the error message
     */
    protected WorkflowMessage buildAckResponseWithErrorMessage(WorkflowMessage workflowMessage, List<MediaFirstResponse> mediaFirstResponses)
    {
        return this.buildAckResponseWithErrorMessage(workflowMessage, mediaFirstResponses, Collections.emptyList());
    }

    /**
     *
     * build ack response with error message so later on it can log the error message. Ignore the error message if the media first response code
     * includes in the ignoreErrorCodes list
     */
    protected WorkflowMessage buildAckResponseWithErrorMessage(
            WorkflowMessage workflowMessage, List<MediaFirstResponse> mediaFirstResponses, List<Integer> ignoreErrorCodes)
    {
        StringJoiner mfRequestIds = new StringJoiner(",");
        StringJoiner errorMessages = new StringJoiner(";");
        for (MediaFirstResponse mfResponse : mediaFirstResponses) {
            mfRequestIds.add(mfResponse.buildMfRequestId());
            if (!StringUtils.isEmpty(mfResponse.getCustomizedErrorMessage())) {
                // Errors whose status code is in the ignore list are only logged as warnings and
                // left out of errorMsg.
                if (ignoreErrorCodes.contains(mfResponse.getStatusCode())) {
                    logger.warn(mfResponse.getCustomizedErrorMessage());
                } else {
                    errorMessages.add(mfResponse.getCustomizedErrorMessage());
                }
            }
        }

        // always build an ack
        WorkflowMessage responseMsg = WorkflowMessageFactory.createAckMessage(workflowMessage);
        // errorMsg is an empty string when no error remains after filtering. The result is an ACK
        // either way.
        responseMsg.putValue("errorMsg", errorMessages.toString());
        responseMsg.putValue("mfRequestIds", mfRequestIds.toString());
        return responseMsg;
    }

    /**
     * This abstract method does the implementation of the action that is related to the message dispatcher
     * 
     * @param workflowMessage The incoming messages encapsulating the request
     * @return the response message / or a message with an error response
     */
    public abstract WorkflowMessage performOperation(WorkflowMessage workflowMessage);
    
    
    /**
     * Create a restClient object with the host/user information from the message dispatcher
     * 
     * @throws MediaFirstAdaptorException
     */
    protected IMediaFirstApiFeature getMediaFirstRestClient() throws MediaFirstAdaptorException 
    {
        return new MediaFirstRestClient(getMediaFirstRestClientKey());
    }
    
    /**
     * Generate a key need to retrieve a restClient object with the host/user information from the message dispatcher
     */
    protected String getMediaFirstRestClientKey() 
    {
        return getConnectionUrl().toExternalForm() + "_" + getDestination().getName();
    }

    /**
     * Get the string list from the message. If there is no such parameter, return an empty string list.
     * This method trims the leading and trailing whitespace string.
     */
    protected List<String> getListParameter(WorkflowMessage workflowMessage, String param)
    {
        try
        {
            // The cast is unchecked. A non-list value, or a null element hit by trim(), throws and
            // is rethrown as MediaFirstRunTimeException. A missing parameter gives an empty list.
            List<String> paramList = (List<String>) workflowMessage.getParameterValue(param);
            List<String> returnList = new ArrayList();
            if (paramList != null)
            {
                paramList.stream().forEach(str -> returnList.add(str.trim()));
            }
            return returnList;
        }
        catch (Exception e) {
            String nackMsg = "An exception occurs when geting list from parameter.";
            logger.error(nackMsg, e);
            throw new MediaFirstRunTimeException(nackMsg, e);
        }
    }

    /**
     * Put the value of the first entry of the list into the response under the given property name.
     */
    protected void setResponseValueFromList(List<CulturedString> list, String propName, WorkflowMessage ackResponse)
    {
        // Entries after the first are ignored. A null or empty list leaves the response unchanged.
        if (list != null && !list.isEmpty())
        {
            ackResponse.putValue(propName, list.get(0).getValue());
        }
    }
    

    /**
     * Build a acknowledgment response of the call or an error response
     * 
     * Return the response (ack or nack) carrying the mediafirst request id.
     * 
     * @param workflowMessage The incoming messages encapsulating the request
     * @param isSuccessful whether to build an ack
     * @param errMsg the error message of the nack
     * @param mfReuqestId the mediafirst request id
     * @return An ACK or a NACK, both carrying the mediafirst request id
     */
    protected WorkflowMessage buildResponse(WorkflowMessage workflowMessage, Boolean isSuccessful, String errMsg, String mfReuqestId)
    {
        WorkflowMessage responseMsg = null;
        // Auto-unboxing: a null isSuccessful throws NullPointerException.
        if (isSuccessful) {
            // build an ack message
            responseMsg = WorkflowMessageFactory.createAckMessage(workflowMessage);
        } else {
            // build an nack message
            responseMsg = generateNackMessage(workflowMessage, errMsg);
        }

        // mfRequestId is set on both ACK and NACK, even when it is null.
        responseMsg.putValue("mfRequestId", mfReuqestId);
        return responseMsg;
    }
}
