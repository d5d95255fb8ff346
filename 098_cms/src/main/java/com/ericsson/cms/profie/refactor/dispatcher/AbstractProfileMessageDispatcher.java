/*
 * Receives a message whose payload is XML, unmarshals it into a WorkflowMessage, hands it to the
 * subclass's performOperation and marshals the reply back into an HTTP message. A RuntimeException
 * from performOperation is turned into a nack reply with an "error-message" value, so the caller
 * still gets a response. Failures to parse the request or serialize the reply are thrown as
 * DispatcherException instead. The profile category comes from the "profileCategory" configuration
 * parameter in the two-argument constructor; the no-argument constructor leaves it null.
 */
package com.ericsson.cms.profie.refactor.dispatcher;

import com.ericsson.cms.profie.refactor.file.ConfigureFileCategory;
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

public abstract class AbstractProfileMessageDispatcher extends AbstractDispatcher
{
    private static final Logger logger = Logger
            .getLogger(AbstractProfileMessageDispatcher.class);
    
    public static final String PROFILE_CATEGORY = "profileCategory";
    
    public static final String PATH_PREFIX = "path";
    
    public static final String VALUE_PREFIX = "value";
    
    private ConfigureFileCategory category;

    public AbstractProfileMessageDispatcher()
    {
        super();
    }

    public AbstractProfileMessageDispatcher(IDispatcherConfiguration conf,
            IDestination destination)
    {
        super(conf, destination);
        
        // The parameter value must be a name that ConfigureFileCategory.valueOf accepts, otherwise
        // construction fails with the exception valueOf throws.
        category = ConfigureFileCategory.valueOf(conf.getParameterValue(PROFILE_CATEGORY));
    }
    
    public ConfigureFileCategory getConfFileCategory()
    {
        return category;
    }

    @Override
    public IMessage send( IMessage msg ) throws DispatcherException
    {
        WorkflowMessage workflowMessage = extractWorkflowMessage(msg);
        WorkflowMessage response;
        
        try
        {
            // Only RuntimeException is caught here, so errors such as getListParameter's
            // missing-parameter exception end up as a nack rather than a thrown
            // DispatcherException.
            response = performOperation(workflowMessage);
        }
        catch (RuntimeException e)
        {
            String errorMessage = "Failed to perform operation, error: " + e.getMessage();
            
            response = generateNackMessage(workflowMessage, errorMessage);
            logger.error( errorMessage, e );

        }
        
        // Both normal replies and nacks go through the same serialization, so a serialization
        // failure is thrown even when the operation itself succeeded.
        return serializeResponse(response);
    }

    private IMessage serializeResponse(WorkflowMessage response) throws DispatcherException
    {
        try
        {
            // The reply is marshalled to a DOM document first and then flattened to a string,
            // because HTTPPayload is built from the XML text.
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

    private WorkflowMessage extractWorkflowMessage(IMessage msg)
            throws DispatcherException
    {
        try
        {
            // The payload content is parsed as XML; any parse or unmarshal error is wrapped in a
            // DispatcherException with the original cause.
            Document doc = XMLDocumentUtility.loadXml(msg.getPayload()
                    .getContent());
    
            WorkflowMessage workflowMessage = Unmarshaller.unmarshal(doc);
            
            return workflowMessage;
        }
        catch (Exception e)
        {
            String errMsg = "Failed to parse the workflow message, error: "
                    + e.getMessage();
            throw new DispatcherException(errMsg, e);
        }
    }
    
    @SuppressWarnings("unchecked")
    protected List<String> getListParameter(WorkflowMessage request, String name)
    {
        // Any value that is not a List, including a missing (null) value, is treated as absent and
        // raises a RuntimeException; the element type is not checked by the unchecked cast.
        Object value = request.getParameterValue( name );
        if (value instanceof List)
        {
            return (List<String>) value;
        }
        
        throw new RuntimeException("Parameter " + name + " is required" );
    }
    
    protected WorkflowMessage generateNackMessage(WorkflowMessage request, String errorMessage)
    {
        WorkflowMessage response = WorkflowMessageFactory.createNackMessage(request);
        // The error text is stored under the key "error-message" on the nack built from the
        // request.
        response.putValue("error-message", errorMessage);
        return response;
    }
    
    protected abstract WorkflowMessage performOperation(WorkflowMessage request);
}
