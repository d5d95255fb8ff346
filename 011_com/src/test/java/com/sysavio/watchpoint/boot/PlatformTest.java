package com.sysavio.watchpoint.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.util.ApplicationProperties;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The platform boots the plug-in framework from the product folder and starts the bundle
 * activators in order; with no product licence the adaptor bundle (which loads the plug-ins under
 * the licence) stops the start. Stop then stops the started bundles in reverse order.
 */
public class PlatformTest
{
	@Test
	public void startsActivatorsInOrderUntilTheLicenceStopsTheAdaptorsAndStops() throws Exception
	{
		// As in a fresh server: the application properties are read after the configuration
		// service is up (another test of this JVM may have read them before).
		Field cached = ApplicationProperties.class.getDeclaredField( "m_Instance" );
		cached.setAccessible( true );
		cached.set( null, null );

		System.setProperty( "com.sysavio.cms.product.dir", new File( "product" ).getAbsolutePath() );
		Platform platform = Platform.getPlatform();
		try
		{
			platform.start();
			fail( "started without a licence" );
		}
		catch( RuntimeException e )
		{
			assertEquals( String.valueOf( e.getCause() != null ? e.getCause().getCause() : null ),
				"Activator for com.sysavio.workflow.adaptor had problems, aborting...", e.getMessage() );
		}
		assertNotNull( platform.getPluginManager().getRegistry().getPluginDescriptor( "com.sysavio.workflow.message" ) );
		ServiceRegistry registry = ServiceRegistry.getDefault();
		assertNotNull( registry.lookup( "Configuration Admin" ) );
		assertNotNull( registry.lookup( "WORKFLOW_CREDENTIALS_MANAGER" ) );
		assertTrue( registry.lookupObject( "WatchPointPlugin" ) instanceof WatchPointPlugin );
		// the resource manager comes after the adaptors in activator.xml: it was not started
		assertNull( registry.lookupObject( "ResourceManager" ) );

		org.java.plugin.registry.PluginDescriptor host =
			platform.getPluginManager().getRegistry().getPluginDescriptor( "com.sysavio.workflow" );
		assertTrue( platform.getPluginManager().isPluginActivated( host ) );
		platform.stop();
		assertFalse( platform.getPluginManager().isPluginActivated( host ) );
	}
}
