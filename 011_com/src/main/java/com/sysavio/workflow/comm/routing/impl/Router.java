/*
 * Converts between the generic IMessage form, whose payload is XML text, and WorkflowMessage. The
 * one-argument send turns an incoming message into a WorkflowMessage, runs it through the
 * registered command executor and converts the reply back. The two-argument send goes the other
 * way: it wraps the message for the adaptor that the adaptor registry picks for the destinations,
 * then turns the adaptor's reply into a WorkflowMessage. Failures inside either try block,
 * including XML errors and an unknown message UID, surface as CommunicationException.
 */
package com.sysavio.workflow.comm.routing.impl;

import com.sysavio.workflow.adaptor.AdaptorRequestImpl;
import com.sysavio.workflow.adaptor.IAdaptor;
import com.sysavio.workflow.adaptor.IAdaptorRequest;
import com.sysavio.workflow.adaptor.IAdaptorResponse;
import com.sysavio.workflow.adaptor.registry.IAdaptorRegistry;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.comm.routing.CommunicationException;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.command.ICommandExecutor;
import com.sysavio.workflow.message.registry.IMessageRegistry;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;

import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class Router
    implements IRoutingService
{

    private static Logger logger = Logger.getLogger( Router.class );

    public IMessage send( IMessage message )
        throws CommunicationException
    {
        logger.debug( "Request " + message );
        IMessage ret = null;

        // Looked up before the try, so anything thrown by this lookup propagates unwrapped.
        ICommandExecutor executor = ServiceRegistry.getDefault().lookup( ICommandExecutor.class );
        try
        {
            WorkflowMessage request = toWorkflowMessage( message );

            WorkflowMessage response = executor.execute( request );

            logger.debug( "Response " + response );
            ret = toGenericMessage( response );

            return ret;
        }
        catch ( Exception e )
        {
            // The wrapper reuses the cause's message text and keeps the cause itself.
            throw new CommunicationException( e.getMessage(), e );
        }
    }

    @Override
    public WorkflowMessage send( WorkflowMessage message, List< IDestination > destinations )
        throws CommunicationException
    {
        // Checked before any conversion, so a null or empty list gets this specific message rather
        // than the generic adaptor failure.
        if( destinations == null || destinations.isEmpty())
        {
            throw new CommunicationException( "At least one destination must be specified" );
        }

        logger.debug( "Request " + message );
        WorkflowMessage ret = null;

        try
        {
            IMessage request = toGenericMessage( message );
            // The source is read from the original WorkflowMessage, while the content comes from
            // its converted generic form.
            IAdaptorRequest adaptorRequest = new AdaptorRequestImpl( request, message.getSource(), destinations );
            IAdaptorRegistry registry = ServiceRegistry.getDefault().
                    lookup( IAdaptorRegistry.class );
            // The registry chooses the adaptor by inspecting the whole request, including its
            // destinations.
            IAdaptor adaptor = registry.getAdaptor( adaptorRequest );
            IAdaptorResponse response = adaptor.transmit( adaptorRequest );

            ret = toWorkflowMessage( response.getMessage() );

            logger.debug( "Response: " + ret );
            return ret;
        }
        catch( Exception ex )
        {
            throw new CommunicationException( "Sending to Adaptor failed", ex );
        }
    }


    private static WorkflowMessage toWorkflowMessage( IMessage msg )
        throws Exception
    {
        // The payload content is parsed as XML and unmarshalled, and the resulting UID string is
        // checked against the message registry.
        Document document = XMLDocumentUtility.loadXml( msg.getPayload().getContent() );
        WorkflowMessage message = Unmarshaller.unmarshal( document );
        String uidValue = message.getMessageUID().getUID();
        IMessageUID uid = ServiceRegistry.getDefault().lookup( IMessageRegistry.class ).getMessageUID( uidValue );
        if( uid == null )
        {
            // A UID the registry does not know rejects the whole message, which each send turns
            // into a CommunicationException.
            throw new Exception( "UID " + message.getMessageUID().getUID() + " not found in the message registry." );
        }

        // The attachment does not travel in the XML payload, so it is copied across separately.
        message.addAttachment( msg.getAttachment() );

        return message;
    }

    private static MessageImpl toGenericMessage( WorkflowMessage message )
        throws Exception
    {
        // Marshals to a DOM document and serialises it to a string payload; the attachment is
        // carried beside the payload, matching what toWorkflowMessage copies back.
        Document document = Marshaller.newMarshaller().marshal( message );
        StringPayload payload = new StringPayload( XMLDocumentUtility.convertToString( document ) );
        return new MessageImpl( payload, message.getAttachment() );
    }
}
