package com.sysavio.workflow.adaptor.service;

import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.command.ICommandExecutor;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * The workflow server's inbound adaptor service (/workflow/services/AdaptorService): callers post
 * a workflow message (a WFSMessage element, in a SOAP envelope) and get the reply of its work-order
 * command back in the same form, an ACK or a NACK. The command executor runs the command (the
 * command filter queues throttled commands to the disk offload queue and answers ACK at once).
 */
public class AdaptorService extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger( AdaptorService.class );

	private static final String ENVELOPE_START = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
		+ "<soapenv:Header/><soapenv:Body>";

	private static final String ENVELOPE_END = "</soapenv:Body></soapenv:Envelope>";

	@Override
	protected void doPost( HttpServletRequest request, HttpServletResponse response ) throws IOException
	{
		String body = IOUtils.toString( request.getInputStream(), StandardCharsets.UTF_8 );
		WorkflowMessage message = null;
		WorkflowMessage reply;
		try
		{
			message = Unmarshaller.unmarshal( XMLDocumentUtility.loadXml( body ) );
			logger.info( "Received [" + message.getMessageUID() + "] " + message.getCommand() );
			ICommandExecutor executor = ServiceRegistry.getDefault().lookup( ICommandExecutor.class );
			if( executor == null )
			{
				throw new IllegalStateException( "The workflow server's command executor is not started" );
			}
			reply = executor.execute( message );
		}
		catch( Exception e )
		{
			logger.error( "Message not handled", e );
			reply = ( message != null ) ? WorkflowMessageFactory.createNackMessage( message )
				: new WorkflowMessage( new MessageUIDImpl( "unknown" ), WorkflowMessage.MessageType.nack );
			reply.putValue( WorkflowMessage.ERROR_MESSAGE, String.valueOf( e.getMessage() ) );
		}
		String xml;
		try
		{
			xml = XMLDocumentUtility.convertToString( Marshaller.newMarshaller().marshal( reply ) );
		}
		catch( Exception e )
		{
			throw new IOException( "The reply could not be written", e );
		}
		if( xml.startsWith( "<?xml" ) )
		{
			xml = xml.substring( xml.indexOf( "?>" ) + 2 );
		}
		response.setContentType( "text/xml;charset=UTF-8" );
		response.getOutputStream().write( ( ENVELOPE_START + xml + ENVELOPE_END ).getBytes( StandardCharsets.UTF_8 ) );
	}
}
