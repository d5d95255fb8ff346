/*
 * Wraps a workflow message's XML in a SOAP envelope, posts it over HTTP and returns the first
 * WFSMessage element of the reply as a new generic message. Both send methods end in post. The
 * generic one sends to the address read from the application properties. The workflow one converts
 * the message with WPCLConverter, sends it to the first destination's connection string and
 * converts the reply back. Every failure reaches the caller as a CommunicationException, and one
 * that is already a CommunicationException is passed on without being wrapped again.
 */
package com.sysavio.watchpoint.routing;

import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.comm.routing.CommunicationException;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.WPCLConverter;
import com.sysavio.workflow.util.ApplicationProperties;
import com.sysavio.workflow.util.DeviceTypeUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Sends workflow messages (work-order commands) to the workflow server's adaptor service in a SOAP
 * envelope and gives back the reply's workflow message. The service's address is the application
 * property Source.ConnectionString (the workflow server's own address).
 */
public class SoapRouter implements IRoutingService
{
	private static final Logger logger = Logger.getLogger( SoapRouter.class );

	/**
	 * Key of the application property that holds the address used by send(IMessage).
	 */
	private static final String SERVICE_URL = "Source.ConnectionString";

	/**
	 * Opening and closing of the envelope; post puts the payload between them as the only body
	 * content.
	 */
	private static final String ENVELOPE_START = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
		+ "<soapenv:Header/><soapenv:Body>";

	private static final String ENVELOPE_END = "</soapenv:Body></soapenv:Envelope>";

	/**
	 * @param message a generic message whose payload is a workflow message's XML
	 * @return the reply (ACK or NACK) as a generic message
	 */
	public IMessage send( IMessage message ) throws CommunicationException
	{
		String url;
		try
		{
			// Any exception while reading the properties is wrapped, so callers only ever see a
			// CommunicationException.
			url = ApplicationProperties.getInstance().getProperty( SERVICE_URL );
		}
		catch( Exception e )
		{
			throw new CommunicationException( "The workflow server's address is not configured", e );
		}
		return post( url, message );
	}

	/**
	 * Sends the message to the first destination (an adaptor service address).
	 */
	public WorkflowMessage send( WorkflowMessage message, List<IDestination> destinations ) throws CommunicationException
	{
		// Null and empty lists are refused before any conversion or network work is done.
		if( destinations == null || destinations.isEmpty() )
		{
			throw new CommunicationException( "At least one destination must be specified" );
		}
		try
		{
			// Only destinations.get(0) is used; any further destinations are ignored.
			IMessage reply = post( DeviceTypeUtil.getConnectionString( destinations.get( 0 ) ), new WPCLConverter().convert( message ) );
			return new WPCLConverter().convert( reply );
		}
		catch( CommunicationException e )
		{
			// Rethrown as is, so a failure from post keeps its own message instead of being
			// wrapped a second time.
			throw e;
		}
		catch( Exception e )
		{
			throw new CommunicationException( e.getMessage(), e );
		}
	}

	private IMessage post( String url, IMessage message ) throws CommunicationException
	{
		try
		{
			String xml = message.getPayload().getContent();
			// An XML declaration may only begin a document, so it is cut off before the payload
			// goes inside the envelope body; for example "<?xml version=\"1.0\"?><WFSMessage/>"
			// becomes "<WFSMessage/>".
			if( xml.startsWith( "<?xml" ) )
			{
				xml = xml.substring( xml.indexOf( "?>" ) + 2 );
			}
			logger.debug( "Posting to " + url + ": " + xml );
			HttpURLConnection connection = ( HttpURLConnection ) new URL( url ).openConnection();
			connection.setRequestMethod( "POST" );
			connection.setDoOutput( true );
			connection.setRequestProperty( "Content-Type", "text/xml;charset=UTF-8" );
			connection.setRequestProperty( "SOAPAction", "" );
			try( OutputStream out = connection.getOutputStream() )
			{
				out.write( ( ENVELOPE_START + xml + ENVELOPE_END ).getBytes( StandardCharsets.UTF_8 ) );
			}
			String reply;
			// For a status of 400 or more the error stream is read instead, so a SOAP fault body
			// sent with such a status is still parsed below.
			try( InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream() )
			{
				reply = IOUtils.toString( in, StandardCharsets.UTF_8 );
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware( true );
			// The reply is parsed namespace-aware so that getElementsByTagNameNS can match the
			// local name WFSMessage in any namespace.
			Document envelope = factory.newDocumentBuilder().parse( new java.io.ByteArrayInputStream( reply.getBytes( StandardCharsets.UTF_8 ) ) );
			NodeList found = envelope.getElementsByTagNameNS( "*", "WFSMessage" );
			if( found.getLength() == 0 )
			{
				// A reply with no WFSMessage anywhere fails, and the HTTP status goes into the
				// message.
				throw new CommunicationException( "No workflow message in the reply of " + url + " (HTTP " + connection.getResponseCode() + ")" );
			}
			Document result = XMLDocumentUtility.newDocument();
			// The first match is deep-imported into a fresh document, where it becomes the root
			// and can be serialised alone, without the envelope.
			Node node = result.importNode( found.item( 0 ), true );
			result.appendChild( node );
			return new MessageImpl( new StringPayload( XMLDocumentUtility.convertToString( result ) ) );
		}
		catch( CommunicationException e )
		{
			throw e;
		}
		catch( Exception e )
		{
			// Any other failure, such as a bad URL, an I/O error or a parse error, is wrapped
			// together with the target address.
			throw new CommunicationException( "Could not send to " + url, e );
		}
	}
}
