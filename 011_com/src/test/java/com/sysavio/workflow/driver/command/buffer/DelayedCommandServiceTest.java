/*
 * Starts the service, buffers a NullCommand for UID 120777 with assetId A1, and reads the buffer's
 * size through the platform MBean server under an ObjectName carrying that UID. A listen event
 * with assetId B2 must leave the command buffered. One with A1 must empty the buffer, which the
 * test polls for rather than reading once. The service is stopped in finally whatever fails.
 */
package com.sysavio.workflow.driver.command.buffer;

import static org.junit.Assert.assertEquals;

import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.driver.event.MessageListenEvent;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.command.NullCommand;

import java.lang.management.ManagementFactory;
import java.util.Collections;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

/**
 * Delayed commands: a command whose token does not wait yet is buffered under its
 * message uid, and runs when a token starts listening for that uid with the same correlation
 * values.
 */
public class DelayedCommandServiceTest
{
	@Test
	public void bufferedCommandRunsWhenAMatchingTokenListens() throws Exception
	{
		DelayedCommandService service = new DelayedCommandService();
		service.start();
		Thread.sleep( 500 ); // let the first periodic sweep pass
		try
		{
			WorkflowMessage message = WorkflowMessageFactory.createControlMessage( "120777" );
			message.putValue( "assetId", "A1" );
			service.addCommand( new NullCommand( message ) );
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			ObjectName buffer = new ObjectName( "com.sysavio.watchpoint:type=Buffer,name=120777" );
			// The attribute is compared with the int 1, which autoboxes to Integer, so the MBean
			// must return an Integer for equals to hold.
			assertEquals( 1, server.getAttribute( buffer, "Size" ) );

			service.receive( new MessageListenEvent( this, new CustomToken(), "120777",
				Collections.<String, Object> singletonMap( "assetId", "B2" ) ) );
			// The wait gives a wrongly matched event time to take effect, so a mismatch treated as
			// a match would show up as size 0 here.
			Thread.sleep( 300 );
			assertEquals( 1, server.getAttribute( buffer, "Size" ) );

			service.receive( new MessageListenEvent( this, new CustomToken(), "120777",
				Collections.<String, Object> singletonMap( "assetId", "A1" ) ) );
			// Polls every 100 ms, at most 50 times (about five seconds), stopping as soon as Size
			// reads 0.
			for( int i = 0; i < 50 && !Integer.valueOf( 0 ).equals( server.getAttribute( buffer, "Size" ) ); i++ )
			{
				Thread.sleep( 100 );
			}
			assertEquals( 0, server.getAttribute( buffer, "Size" ) );
		}
		finally
		{
			service.stop();
		}
	}
}
