/*
 * Both tests boot the platform from a temporary copy of the product folder, let the start fail at
 * the licence check, and register a Hibernate persistence service by hand before sending commands.
 * The first test serves AdaptorService under Jetty on a free port and points
 * Source.ConnectionString at it. It then posts messages through SoapRouter and checks the reply
 * types and the file written to workflow/mq. The second strips the decorator extension from the
 * message plug-in's descriptor and calls the registered ICommandExecutor directly. Each test
 * undoes its setup in finally, in reverse order, and the class works in a schema created for it
 * before all tests.
 */
package com.sysavio.workflow.adaptor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.watchpoint.boot.Platform;
import com.sysavio.watchpoint.routing.SoapRouter;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.dao.hibernate.TestSchema;
import com.sysavio.workflow.dao.hibernate.HibernateUtil;
import com.sysavio.workflow.driver.internal.HibernatePersistenceService;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.command.ICommandExecutor;
import com.sysavio.workflow.message.util.WPCLConverter;
import com.sysavio.workflow.util.ApplicationProperties;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Work-order commands are posted (SoapRouter, as the server's callers do) to the adaptor
 * service of the booted workflow server. The platform's start stops at the licence check after the
 * command executor and the disk offload queue are up; the persistence service behind it is started
 * by the test. A create (a throttled command) is answered ACK and kept on disk; the status of an
 * unknown work order is answered NACK with the reason.
 */
public class AdaptorServiceTest
{
	@BeforeClass
	public static void ownSchema() throws Exception
	{
		TestSchema.use( "workflow_adaptor_test" );
	}

	@AfterClass
	public static void publicSchema()
	{
		TestSchema.release();
	}

	@Test
	public void answersAckForAQueuedCreateAndNackForAnUnknownWorkOrder() throws Exception
	{
		// The product folder is copied because the platform writes into it and the second test
		// edits a plug-in descriptor; a fresh copy keeps the checked-in folder unchanged and makes
		// the queue count below exact.
		File product = Files.createTempDirectory( "product" ).toFile();
		FileUtils.copyDirectory( new File( "product" ), product );
		Field cached = ApplicationProperties.class.getDeclaredField( "m_Instance" );
		cached.setAccessible( true );
		// Clearing the cached ApplicationProperties instance makes the properties be read anew for
		// the temporary product folder set next, instead of being kept from an earlier test in
		// this JVM.
		cached.set( null, null );
		System.setProperty( "com.sysavio.cms.product.dir", product.getAbsolutePath() );
		try
		{
			// fail throws AssertionError, which is an Error, so a start that unexpectedly succeeds
			// is not swallowed by the RuntimeException catch below.
			Platform.getPlatform().start();
			fail( "started without a licence" );
		}
		catch( RuntimeException licenceRefused )
		{
			// the adaptor bundle's plug-in manager finds no licence
		}
		// The persistence service is registered in the process-wide default registry, so it must
		// be unregistered in finally or it would remain for later tests.
		HibernatePersistenceService persistence = new HibernatePersistenceService( HibernateUtil.getSessionFactory() );
		ServiceRegistry.getDefault().register( persistence.getServiceName(), persistence );

		// Port 0 lets the system pick a free port; the real port can only be read from the first
		// connector after start, which is why the connection property is set inside the try.
		Server jetty = new Server( 0 );
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet( AdaptorService.class, "/workflow/services/AdaptorService" );
		jetty.setHandler( context );
		jetty.start();
		try
		{
			int port = ( ( ServerConnector ) jetty.getConnectors()[0] ).getLocalPort();
			// Pointing Source.ConnectionString at this servlet's path on the chosen port makes
			// SoapRouter's posts reach the AdaptorService in this JVM.
			ApplicationProperties.getInstance().setProperty( "Source.ConnectionString",
				"http://127.0.0.1:" + port + "/workflow/services/AdaptorService" );

			WorkflowMessage create = WorkflowMessageFactory.createControlMessage( "SM0103" );
			create.setCommand( new WPCLCommand( "create" ) );
			create.putValue( "titleId", "42" );
			// The ACK echoes titleId 42 from the request, and the queued file must contain the
			// command's UID SM0103.
			WorkflowMessage ack = send( create );
			assertEquals( WorkflowMessage.MessageType.ack, ack.getType() );
			assertEquals( "42", ack.getValue( "titleId" ) );
			// The count of exactly one file relies on the fresh product copy; any file left in the
			// folder would break it.
			File[] queued = new File( product, "workflow/mq" ).listFiles();
			assertEquals( 1, queued.length );
			assertTrue( new String( Files.readAllBytes( queued[0].toPath() ), StandardCharsets.UTF_8 ).contains( "SM0103" ) );

			WorkflowMessage status = WorkflowMessageFactory.createControlMessage( "SM0104" );
			status.setCommand( new WPCLCommand( "status" ) );
			// Key 999999999 matches no work order in the freshly created schema, and the expected
			// error text embeds that key.
			status.setKey( new MessageKeyImpl( "999999999" ) );
			WorkflowMessage nack = send( status );
			assertEquals( WorkflowMessage.MessageType.nack, nack.getType() );
			assertEquals( "Invalid request key 999999999", nack.getValue( WorkflowMessage.ERROR_MESSAGE ) );
		}
		finally
		{
			// Teardown runs in reverse of setup: Jetty stops first, then the persistence service
			// leaves the registry, then the platform stops, before the property and the folder are
			// removed.
			jetty.stop();
			ServiceRegistry.getDefault().unregister( persistence );
			Platform.getPlatform().stop();
			System.clearProperty( "com.sysavio.cms.product.dir" );
			FileUtils.deleteQuietly( product );
		}
	}

	@Test
	public void commandsRunUndecoratedWhenNoDecoratorIsRegistered() throws Exception
	{
		File product = Files.createTempDirectory( "product" ).toFile();
		FileUtils.copyDirectory( new File( "product" ), product );
		File descriptor = new File( product, "workflow/plugins/com.sysavio.workflow.message/plugin.xml" );
		String xml = new String( Files.readAllBytes( descriptor.toPath() ), StandardCharsets.UTF_8 );
		// With (?s) letting .*? span lines, the pattern removes each extension element whose start
		// tag ends in id="decorator", up to its first closing tag. For example, <extension
		// point-id="x" id="decorator">…</extension> disappears whole, so the message plug-in boots
		// with no decorator.
		Files.write( descriptor.toPath(), xml.replaceAll( "(?s)<extension [^>]*id=\"decorator\">.*?</extension>", "" )
			.getBytes( StandardCharsets.UTF_8 ) );
		Field cached = ApplicationProperties.class.getDeclaredField( "m_Instance" );
		cached.setAccessible( true );
		cached.set( null, null );
		System.setProperty( "com.sysavio.cms.product.dir", product.getAbsolutePath() );
		try
		{
			Platform.getPlatform().start();
			fail( "started without a licence" );
		}
		catch( RuntimeException licenceRefused )
		{
			// the adaptor bundle's plug-in manager finds no licence
		}
		HibernatePersistenceService persistence = new HibernatePersistenceService( HibernateUtil.getSessionFactory() );
		ServiceRegistry.getDefault().register( persistence.getServiceName(), persistence );
		try
		{
			WorkflowMessage status = WorkflowMessageFactory.createControlMessage( "SM0104" );
			status.setCommand( new WPCLCommand( "status" ) );
			status.setKey( new MessageKeyImpl( "999999999" ) );
			// The executor is looked up and called directly, without the HTTP hop, and must still
			// answer with the same NACK and reason as through the service.
			WorkflowMessage nack = ServiceRegistry.getDefault().lookup( ICommandExecutor.class ).execute( status );
			assertEquals( WorkflowMessage.MessageType.nack, nack.getType() );
			assertEquals( "Invalid request key 999999999", nack.getValue( WorkflowMessage.ERROR_MESSAGE ) );
		}
		finally
		{
			ServiceRegistry.getDefault().unregister( persistence );
			Platform.getPlatform().stop();
			System.clearProperty( "com.sysavio.cms.product.dir" );
			FileUtils.deleteQuietly( product );
		}
	}

	/**
	 * One converter turns the message into the WPCL form posted by a new SoapRouter, and turns the
	 * reply back into a WorkflowMessage.
	 */
	private static WorkflowMessage send( WorkflowMessage message ) throws Exception
	{
		WPCLConverter converter = new WPCLConverter();
		return converter.convert( new SoapRouter().send( converter.convert( message ) ) );
	}
}
