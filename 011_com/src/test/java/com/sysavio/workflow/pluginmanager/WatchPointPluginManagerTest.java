package com.sysavio.workflow.pluginmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.workflow.pluginmanager.entities.ResourceGroupDescriptor;
import com.sysavio.workflow.pluginmanager.entities.ResourceTypeDescriptor;
import com.sysavio.workflow.resourcemanager.entities.ResourceConnectionType;

import java.io.File;

import org.java.plugin.ObjectFactory;
import org.java.plugin.PluginManager;
import org.java.plugin.standard.StandardPluginLocation;
import org.junit.Test;

/**
 * The plug-in manager reads the resource-type and resource-group extensions of the
 * plug-ins, then checks the licence for the number of resource types; without a licence the
 * start fails.
 */
public class WatchPointPluginManagerTest
{
	@Test
	public void loadsResourceTypesAndGroupsThenTheLicenceRefuses() throws Exception
	{
		PluginManager pm = ObjectFactory.newInstance().createManager();
		pm.publishPlugins( new PluginManager.PluginLocation[] {
			StandardPluginLocation.create( new File( "product/workflow/plugins/com.sysavio.workflow" ) ),
			StandardPluginLocation.create( new File( "011_com/src/test/resources/plugins/com.example.workflow.transcoder" ) ) } );
		WatchPointPluginManager manager = new WatchPointPluginManager( pm );
		try
		{
			manager.start();
			fail( "plug-ins loaded without a licence" );
		}
		catch( RuntimeException e )
		{
			// the licence cannot be read
		}
		ResourceTypeDescriptor type = manager.getResourceTypeDescriptor( "50" );
		assertNotNull( type );
		assertEquals( "Transcoder", type.getName() );
		assertEquals( ResourceConnectionType.URL, type.getManagement().getConnectionType() );
		assertEquals( "120501", type.getManagement().getHeartbeatProperties().get( "messageUID" ) );
		assertTrue( type.getAdaptor().isDefault() );
		assertEquals( "Transcode", type.getMessages().get( "120500" ).getName() );
		ResourceGroupDescriptor group = manager.getResourceGroupDescriptor( "Transcoders" );
		assertEquals( "Operators", group.getAccessLevel() );
		assertEquals( Boolean.TRUE, group.getIsInternallyAcquired() );

		// a later start loads the same groups again: none is refused as a duplicate
		try
		{
			manager.start();
			fail( "plug-ins loaded without a licence" );
		}
		catch( RuntimeException e )
		{
			// the licence cannot be read
		}
		assertTrue( manager.getFailedResourceGroupDescriptors().isEmpty() );
		assertTrue( pm.getRegistry().isPluginDescriptorAvailable( "com.example.workflow.transcoder" ) );
	}
}
