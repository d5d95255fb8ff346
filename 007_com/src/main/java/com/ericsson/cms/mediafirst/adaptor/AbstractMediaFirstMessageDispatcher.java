package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.ericsson.cms.mediafirst.client.MediaFirstRestClient;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.AbstractDispatcher;
import com.sysavio.workflow.adaptor.dispatcher.DispatcherException;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Base for dispatchers that turn an incoming workflow request into a MediaFirst operation and
 * answer with an ack or nack. send parses the payload XML into a WorkflowMessage, passes it to the
 * subclass's performOperation, and marshals the reply back into an XML HTTP message. Parse and
 * serialize failures surface as DispatcherException, while a RuntimeException from
 * performOperation becomes a nack holding its message. Helpers give subclasses the destination
 * URL, a REST client keyed by that URL plus the destination name, and a mapping from a MediaFirst
 * result to an ack or nack.
 */
public abstract class AbstractMediaFirstMessageDispatcher extends AbstractDispatcher
{
    private static final Logger logger = Logger.getLogger(AbstractMediaFirstMessageDispatcher.class);

    public AbstractMediaFirstMessageDispatcher()
    {
        super();
    }

    public AbstractMediaFirstMessageDispatcher(IDispatcherConfiguration conf, IDestination destination)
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
            // Only unchecked exceptions are turned into a nack here, so the request still gets a
            // reply instead of failing the dispatch.
            String errorMessage = "Failed to perform operation, error: " + e.getMessage();
            response = generateNackMessage(workflowMessage, errorMessage);
            logger.error(errorMessage, e);
        }
        return serializeResponse(response);
    }

    private IMessage serializeResponse(WorkflowMessage response) throws DispatcherException
    {
        try
        {
            // The response is marshalled to a DOM document, then converted to a string and wrapped
            // as the HTTP payload. Any failure here throws instead of producing a nack, because no
            // reply can be built.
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

    private WorkflowMessage extractWorkflowMessage(IMessage msg) throws DispatcherException
    {
        try
        {
            // Payload content is loaded as XML and then unmarshalled; malformed content ends the
            // dispatch with a DispatcherException before performOperation is reached.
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

    protected WorkflowMessage generateNackMessage(WorkflowMessage request, String errorMessage)
    {
        WorkflowMessage response = WorkflowMessageFactory.createNackMessage(request);
        // The error text is stored under the key error-message on the nack built from the request.
        response.putValue("error-message", errorMessage);
        return response;
    }

    protected URL getConnectionUrl()
    {
        try
        {
            String connectionUrl = "";
            // Only an HTTPDevice destination supplies a URL; for any other destination, the empty
            // string makes new URL throw, which is reported as MediaFirstRunTimeException.
            if (getDestination() instanceof HTTPDevice)
            {
                connectionUrl = ((HTTPDevice) getDestination()).getUrl();
            }

            return new URL(connectionUrl);
        }
        catch (MalformedURLException e)
        {
            String message = "Error while getting preparing url from connections string: ";
            throw new MediaFirstRunTimeException(message, e);
        }
    }

    protected WorkflowMessage buildResponse(WorkflowMessage workflowMessage, MediaFirstResponse mediaFirstResponse)
    {
        // A true result maps to a plain ack; otherwise the nack carries the MediaFirst response
        // message as its error text.
        if (mediaFirstResponse.getResult())
        {
            return WorkflowMessageFactory.createAckMessage(workflowMessage);
        }
        return generateNackMessage(workflowMessage, mediaFirstResponse.getMessage());
    }

    /**
     * Subclasses return the reply message; send turns an unchecked exception thrown here into a
     * nack.
     */
    public abstract WorkflowMessage performOperation(WorkflowMessage workflowMessage);

    protected MediaFirstRestClient getMediaFirstRestClient() throws MediaFirstAdaptorException
    {
        // A new client is created on each call, from the key built below.
        return new MediaFirstRestClient(getMediaFirstRestClientKey());
    }

    protected String getMediaFirstRestClientKey()
    {
        // For example, a URL whose external form is U and a destination named mf1 give the key
        // U_mf1. A non-HTTP destination makes this throw through getConnectionUrl.
        return getConnectionUrl().toExternalForm() + "_" + getDestination().getName();
    }
}
