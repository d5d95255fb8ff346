/*
 * Two tests cover key-based allocation in a resource group and heart-beat monitoring of a device
 * over a live HTTP endpoint. The first test registers a resource manager and checks allocation. It
 * then starts an embedded Jetty server whose Device servlet answers posted workflow messages, and
 * routes heart-beat and initialisation messages to it through a registered message registry,
 * adaptor registry and HTTP dispatcher. The listener callbacks push strings into one blocking
 * queue, and the test thread waits on that queue with timeouts. The two static volatile fields are
 * shared by the servlet threads and the test thread, and they are reset in the finally block.
 */
package com.sysavio.workflow.resourcemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.workflow.adaptor.conf.DispatcherConfigurationImpl;
import com.sysavio.workflow.adaptor.conf.DispatcherParameter;
import com.sysavio.workflow.adaptor.conf.HandlerConfigurationImpl;
import com.sysavio.workflow.adaptor.conf.MessageProcessorConfigurationImpl;
import com.sysavio.workflow.adaptor.dispatcher.HTTPDispatcher;
import com.sysavio.workflow.adaptor.internal.DefaultAdaptor;
import com.sysavio.workflow.adaptor.registry.AdaptorRegistryImpl;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.dao.hibernate.HibernateUtil;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.registry.MessageRegistry;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceConnectionType;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.entities.ResourceState;
import com.sysavio.workflow.resourcemanager.entities.ResourceType;
import com.sysavio.workflow.resourcemanager.entities.ResourceUser;
import com.sysavio.workflow.resourcemanager.mgmt.allocation.DefaultKeyBasedAllocationStrategy;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.HeartBeatListener;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.MessageSendingHBS;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.ResourceHeartBeatEvent;
import com.sysavio.workflow.resourcemanager.mgmt.initialization.InitializationListener;
import com.sysavio.workflow.resourcemanager.mgmt.initialization.MessageSendingIS;
import com.sysavio.workflow.resourcemanager.mgmt.initialization.ResourceInitializationEvent;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Test;

/**
 * A resource is picked by its allocation key (host:port of its address) in its group, and
 * its heart beat goes through the routing service, the default adaptor and its HTTP dispatcher to
 * the device (served here on Jetty): ACK is a live beat, a NACK's error is a heart beat failure; the
 * initialisation message's ACK tells the device ready.
 */
public class ResourceStrategiesTest
{
	/**
	 * Set by the test thread and read by the servlet on its request thread; volatile makes the
	 * change visible to the next request. While it is non-null, every reply is a NACK that carries
	 * this text.
	 */
	private static volatile String deviceError;
	/**
	 * Holds the last "mode" value the servlet received, so the test can check that the
	 * initialisation payload reached the device.
	 */
	private static volatile String deviceMode;

	/** The device's controller: answers heart beats ACK, or NACK with the error while it has one. */
	public static class Device extends HttpServlet
	{
		private static final long serialVersionUID = 1L;

		@Override
		protected void doPost( HttpServletRequest req, HttpServletResponse resp )
		{
			try
			{
				// Reads the whole body as UTF-8 and parses it as a workflow message; a body that
				// fails to parse ends up in the catch below.
				WorkflowMessage request = Unmarshaller.unmarshal( XMLDocumentUtility.loadXml( IOUtils.toString( req.getInputStream(), StandardCharsets.UTF_8 ) ) );
				if( request.getValue( "mode" ) != null )
				{
					deviceMode = request.getValue( "mode" );
				}
				// The ACK is built first with state "ready", which is the value the test's
				// initialisation check looks for.
				WorkflowMessage reply = WorkflowMessageFactory.createAckMessage( request );
				reply.putValue( "state", "ready" );
				if( deviceError != null )
				{
					// Replaces the ACK entirely, so a NACK carries the error but no state value.
					reply = WorkflowMessageFactory.createNackMessage( request );
					reply.putValue( "error", deviceError );
				}
				resp.getOutputStream().write( XMLDocumentUtility.convertToString( Marshaller.newMarshaller().marshal( reply ) ).getBytes( StandardCharsets.UTF_8 ) );
			}
			catch( Exception e )
			{
				// Checked exceptions from parsing or writing are wrapped here because this
				// override declares none.
				throw new IllegalStateException( e );
			}
		}
	}

	@Test
	public void allocatesByKeyAndBeatsTheDeviceUntilItFails() throws Exception
	{
		// Registered under "ResourceManager" in the default service registry before any allocation
		// is tried.
		ResourceManager rm = new ResourceManager( new ResourceManagerContext( HibernateUtil.getSessionFactory() ) );
		ServiceRegistry.getDefault().register( "ResourceManager", rm );
		ResourceType type = new ResourceType();
		type.setConnectionType( ResourceConnectionType.URL );
		type.setHeartbeatConnectionType( ResourceConnectionType.URL );
		// Both resources join group 7 through the resource helper, which allows each of them one
		// concurrent user.
		ResourceGroup group = new ResourceGroup( 7L );
		Resource first = resource( 1, "http://encoder-a:8080/ctl", type, group );
		Resource second = resource( 2, "http://encoder-b:8080/ctl", type, group );
		DefaultKeyBasedAllocationStrategy byKey = new DefaultKeyBasedAllocationStrategy();
		// The key "encoder-b:8080" is the host and port of the second resource's connection
		// string, so that resource is picked; the next assertion checks the same key form for the
		// first resource.
		assertEquals( second, byKey.allocateResource( group, "encoder-b:8080" ) );
		assertEquals( "encoder-a:8080", rm.getAllocationKeyService().generateAllocationKey( first ) );
		// With a maximum of 1 concurrent user, this one user fills the second resource, so the
		// same key now yields null instead of another resource.
		second.addUser( new ResourceUser( 5, 7L ) );
		assertNull( "the keyed resource is busy", byKey.allocateResource( group, "encoder-b:8080" ) );
		try
		{
			// A key that matches no resource throws rather than returning null, which tells "no
			// such resource" apart from "busy".
			byKey.allocateResource( group, "encoder-c:8080" );
			fail( "no resource has that key" );
		}
		catch( RuntimeException expected )
		{
		}

		// Port 0 lets the operating system pick a free port; the real port is read from the first
		// connector once the server has started.
		Server jetty = new Server( 0 );
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet( new ServletHolder( new Device() ), "/ctl" );
		jetty.setHandler( context );
		jetty.start();
		// Created before the try so that the finally block can reach it.
		MessageSendingHBS heartbeat = new MessageSendingHBS();
		try
		{
			MessageRegistry messages = MessageRegistry.getInstance();
			ServiceRegistry.getDefault().register( messages.getServiceName(), messages );
			messages.start();
			// Message id 120501 is registered here and configured on the default adaptor with an
			// HTTP dispatcher; both the heart-beat and the initialisation configurations name this
			// id.
			messages.addMessage( "120501", "Heart beat" );
			DispatcherConfigurationImpl dispatcher = new DispatcherConfigurationImpl( "120501", getClass().getClassLoader() );
			dispatcher.addParameter( DispatcherParameter.CLASS_NAME.toString(), HTTPDispatcher.class.getName() );
			DefaultAdaptor adaptor = new DefaultAdaptor();
			adaptor.addConfiguration( new MessageUIDImpl( "120501" ), new MessageProcessorConfigurationImpl(
				new HandlerConfigurationImpl( "120501", getClass().getClassLoader() ), dispatcher, Collections.<IDestination>emptyList() ) );
			AdaptorRegistryImpl adaptors = new AdaptorRegistryImpl();
			adaptors.setDefaultAdaptor( adaptor );
			ServiceRegistry.getDefault().register( adaptors.getServiceName(), adaptors );

			// Points the heart beat at the local servlet's /ctl path, which matches the servlet
			// mapping above.
			first.setHeartbeatConnectionString( "http://127.0.0.1:" + ( ( ServerConnector ) jetty.getConnectors()[0] ).getLocalPort() + "/ctl" );
			// The test relies on beats repeating within each 10-second poll, so the frequency is
			// kept at 1.
			first.setHeartbeatFrequency( 1L );
			Map<String, String> configuration = new HashMap<String, String>();
			configuration.put( MessageSendingHBS.MESSAGE_UID_KEY, "120501" );
			// The error key names the reply field "error", which the servlet fills on a NACK; the
			// failure assertion expects that text at the end of the event message.
			configuration.put( MessageSendingHBS.ERROR_MESSAGE_KEY, "error" );
			heartbeat.setResource( first );
			heartbeat.setConfiguration( configuration );
			// All listeners in this test, including the initialisation listener, feed this one
			// queue, so heart-beat results and the initialisation result arrive interleaved.
			final BlockingQueue<String> beats = new LinkedBlockingQueue<String>();
			heartbeat.addHeartBeatListener( new HeartBeatListener()
			{
				public void heartbeatSuccess( ResourceHeartBeatEvent event )
				{
					beats.add( "alive" );
				}

				public void heartbeatFailure( ResourceHeartBeatEvent event )
				{
					beats.add( "failed: " + event.getMessage() );
				}
			} );
			heartbeat.startHeartBeatMonitor();
			// poll returns null on timeout, so a device that never answers fails this assertion
			// instead of hanging the test.
			assertEquals( "alive", beats.poll( 10, TimeUnit.SECONDS ) );

			// initialisation: the controller's ACK says whether the device is ready
			first.setConnectionString( first.getHeartbeatConnectionString() );
			// Completion is decided from the reply: only a state of "ready" counts, and the
			// servlet sets that only on an ACK.
			MessageSendingIS init = new MessageSendingIS()
			{
				protected boolean isInitializationComplete( WorkflowMessage response )
				{
					return "ready".equals( response.getValue( "state" ) );
				}
			};
			init.setResource( first );
			// the payload properties configured for the resource go to the device
			Map<String, String> initConfiguration = new HashMap<String, String>( configuration );
			// The payload properties list "mode", and its value is "cold"; after initialisation
			// the test asserts that the servlet stored "cold".
			initConfiguration.put( MessageSendingIS.PAYLOAD_PROPERTIES_KEY, "mode" );
			initConfiguration.put( "mode", "cold" );
			init.setConfiguration( initConfiguration );
			init.addInitializationListener( new InitializationListener()
			{
				public void initializationSuccess( ResourceInitializationEvent event )
				{
					beats.add( "initialised" );
				}

				public void initializationFailure( ResourceInitializationEvent event )
				{
					beats.add( "not initialised" );
				}
			} );
			init.initializeResource();
			// Heart beats keep arriving in the meantime, so "alive" entries are skipped until the
			// initialisation result arrives or a timeout gives null.
			String initialised = beats.poll( 10, TimeUnit.SECONDS );
			while( "alive".equals( initialised ) )
			{
				initialised = beats.poll( 10, TimeUnit.SECONDS );
			}
			init.stopInitializingResource();
			assertEquals( "initialised", initialised );
			assertEquals( "cold", deviceMode );

			// From the next request on, the servlet answers with a NACK carrying this text, which
			// turns the beats into failures.
			deviceError = "disk full";
			// Beats that were already queued may still read "alive", so those are drained before
			// the failure is checked.
			String failure = beats.poll( 10, TimeUnit.SECONDS );
			while( "alive".equals( failure ) )
			{
				failure = beats.poll( 10, TimeUnit.SECONDS );
			}
			// The received text is passed as the assertion message so a mismatch shows what
			// arrived; the check needs the listener's "failed: " prefix and the reply's error at
			// the end.
			assertTrue( failure, failure.startsWith( "failed: " ) && failure.endsWith( ": disk full" ) );
		}
		finally
		{
			// Guarded because an exception thrown earlier in the try can leave the monitor never
			// started.
			if( heartbeat.isMonitoringHeartBeats() )
			{
				heartbeat.stopHeartBeatMonitor();
			}
			jetty.stop();
			// Reset so that these static fields do not carry over into another test in the same
			// JVM.
			deviceError = null;
			deviceMode = null;
		}
	}

	@Test
	public void heartBeatToAnInvalidConnectionStringFailsOnEveryBeat() throws Exception
	{
		ResourceType type = new ResourceType();
		// An IP_PORT heart beat aimed at "encoder-c:ctl", whose port part is not a number; the
		// test expects every beat to report failure.
		type.setHeartbeatConnectionType( ResourceConnectionType.IP_PORT );
		Resource third = resource( 3, "encoder-c:8080", type, new ResourceGroup( 8L ) );
		third.setHeartbeatConnectionString( "encoder-c:ctl" );
		third.setHeartbeatFrequency( 1L );
		// This monitor is given a resource but no configuration.
		MessageSendingHBS heartbeat = new MessageSendingHBS();
		heartbeat.setResource( third );
		final BlockingQueue<String> beats = new LinkedBlockingQueue<String>();
		heartbeat.addHeartBeatListener( new HeartBeatListener()
		{
			public void heartbeatSuccess( ResourceHeartBeatEvent event )
			{
				beats.add( "alive" );
			}

			public void heartbeatFailure( ResourceHeartBeatEvent event )
			{
				beats.add( "failed" );
			}
		} );
		heartbeat.startHeartBeatMonitor();
		try
		{
			// Two failures in a row show that a failed beat does not stop the monitor.
			assertEquals( "failed", beats.poll( 10, TimeUnit.SECONDS ) );
			assertEquals( "the beats go on", "failed", beats.poll( 10, TimeUnit.SECONDS ) );
		}
		finally
		{
			heartbeat.stopHeartBeatMonitor();
		}
	}

	/**
	 * Builds an online resource named "encoder-" plus its id, allows it one concurrent user, and
	 * adds it to the given group.
	 */
	private static Resource resource( long id, String address, ResourceType type, ResourceGroup group )
	{
		Resource r = new Resource( id );
		r.setName( "encoder-" + id );
		r.setConnectionString( address );
		r.setResourceType( type );
		r.setMaxConcurrentUsers( 1 );
		r.setOperationalState( ResourceState.ONLINE );
		group.addResource( r );
		return r;
	}
}
