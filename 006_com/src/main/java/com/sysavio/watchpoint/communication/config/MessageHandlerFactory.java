/*
 * Reads a handler configuration once, at construction, into a map from message uid to handler
 * class name, and then creates a new handler instance on each getMessageHandler call. The
 * constructor parses the XML with DOM, takes every handler element wherever it sits in the
 * document, and closes the stream whether or not parsing succeeds. Lookups match the uid exactly.
 * A missing or empty class name, or a class that can't be loaded or created, becomes a
 * MessageHandlerConfigurationException.
 */
package com.sysavio.watchpoint.communication.config;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Creates the message handler of a message uid from a handler configuration:
 * <pre>
 * &lt;handlers&gt;
 *   &lt;handler uid="01CM74" class="class implementing MessageHandler"/&gt;
 * &lt;/handlers&gt;
 * </pre>
 */
public class MessageHandlerFactory
{
	private final Map<String, String> handlerClasses = new HashMap<String, String>();

	public MessageHandlerFactory( InputStream configuration ) throws MessageHandlerConfigurationException
	{
		if( configuration == null )
		{
			throw new MessageHandlerConfigurationException( "No message handler configuration" );
		}
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Stops the parser from loading an external DTD; a parser that doesn't know this
			// feature throws here, and the catch turns that into a configuration error.
			factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
			Document document = factory.newDocumentBuilder().parse( configuration );
			NodeList nodes = document.getElementsByTagName( "handler" );
			for( int i = 0; i < nodes.getLength(); i++ )
			{
				Element e = ( Element ) nodes.item( i );
				// A missing attribute reads as an empty string, so a handler without a class maps
				// to "" and fails only at lookup; a repeated uid keeps the last class.
				handlerClasses.put( e.getAttribute( "uid" ).trim(), e.getAttribute( "class" ).trim() );
			}
		}
		catch( Exception e )
		{
			throw new MessageHandlerConfigurationException( "Cannot read the message handler configuration", e );
		}
		finally
		{
			try
			{
				configuration.close();
			}
			catch( java.io.IOException e )
			{
				// nothing more to read
			}
		}
	}

	/**
	 * @return a new handler for the uid
	 */
	public MessageHandler getMessageHandler( String uid ) throws MessageHandlerConfigurationException
	{
		String className = handlerClasses.get( uid );
		if( className == null || className.length() == 0 )
		{
			throw new MessageHandlerConfigurationException( "No message handler configured for " + uid );
		}
		try
		{
			// Uses the thread's context class loader when it has one, else this class's loader,
			// and calls the no-argument constructor.
			return ( MessageHandler ) Class.forName( className, true, Thread.currentThread().getContextClassLoader() != null
				? Thread.currentThread().getContextClassLoader() : MessageHandlerFactory.class.getClassLoader() ).newInstance();
		}
		catch( Exception e )
		{
			throw new MessageHandlerConfigurationException( "Cannot create the message handler " + className + " for " + uid, e );
		}
	}
}
