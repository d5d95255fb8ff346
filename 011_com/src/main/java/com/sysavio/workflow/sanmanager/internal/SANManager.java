/*
 * Polls a file subsystem HTTP URL on one daemon thread and keeps the last response body as the
 * drive status. start schedules updateDriveStatus to run at once and then repeatedly, and stop
 * shuts the scheduler down so start can run again. The status field is the state shared between
 * the poll thread and callers.
 */
package com.sysavio.workflow.sanmanager.internal;

import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.sanmanager.SANManagement;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;

/**
 * Polls the file subsystem service (an HTTP destination) for the latest drive status every
 * update frequency seconds, starting at once.
 */
public class SANManager implements SANManagement
{
	private static final Logger logger = Logger.getLogger( SANManager.class );

	/**
	 * Applied separately to connecting and to reading, so one poll can wait about 60 seconds
	 * before failing.
	 */
	private static final int TIMEOUT_MILLIS = 30000;

	private final SessionFactory sessionFactory;
	private final IDestination destination;
	private final long frequency;
	private ScheduledExecutorService scheduler;
	/**
	 * Written by the poll thread and read by any caller. Volatile makes each new status visible
	 * without locking.
	 */
	private volatile String driveStatus;

	public SANManager( SessionFactory sessionFactory, IDestination destination, long frequency )
	{
		this.sessionFactory = sessionFactory;
		this.destination = destination;
		this.frequency = frequency;
	}

	public String getServiceName()
	{
		return "SAN Manager";
	}

	public synchronized void start()
	{
		// A second start while running does nothing, so only one poll thread exists.
		if( scheduler != null )
		{
			return;
		}
		scheduler = Executors.newSingleThreadScheduledExecutor( new ThreadFactory()
		{
			public Thread newThread( Runnable r )
			{
				Thread t = new Thread( r, "san-manager" );
				// A daemon thread does not keep the JVM alive.
				t.setDaemon( true );
				return t;
			}
		} );
		// With a fixed delay, the next poll starts frequency seconds after the previous one ends,
		// so slow polls never overlap. The frequency must be positive, or scheduling throws
		// IllegalArgumentException.
		scheduler.scheduleWithFixedDelay( new Runnable()
		{
			public void run()
			{
				updateDriveStatus();
			}
		}, 0, frequency, TimeUnit.SECONDS );
		logger.info( getServiceName() + " polls " + destination + " every " + frequency + " seconds" );
	}

	public synchronized void stop()
	{
		if( scheduler != null )
		{
			// shutdownNow interrupts a poll in progress. Clearing the field lets a later start
			// create a new scheduler.
			scheduler.shutdownNow();
			scheduler = null;
		}
	}

	public String getDriveStatus()
	{
		return driveStatus;
	}

	SessionFactory getSessionFactory()
	{
		return sessionFactory;
	}

	void updateDriveStatus()
	{
		// Any other destination type is logged on every poll and leaves the status unchanged.
		if( !( destination instanceof HTTPDevice ) )
		{
			logger.warn( "The file subsystem destination " + destination + " is not an HTTP destination" );
			return;
		}
		try
		{
			HttpURLConnection connection = ( HttpURLConnection ) new URL( ( ( HTTPDevice ) destination ).getUrl() ).openConnection();
			connection.setConnectTimeout( TIMEOUT_MILLIS );
			connection.setReadTimeout( TIMEOUT_MILLIS );
			InputStream in = connection.getInputStream();
			try
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while( ( n = in.read( buf ) ) != -1 )
				{
					out.write( buf, 0, n );
				}
				// Set only after the whole body is read, so a failed read keeps the previous
				// status.
				driveStatus = out.toString( "UTF-8" );
			}
			finally
			{
				in.close();
			}
			logger.debug( "Drive status updated from " + destination );
		}
		catch( Exception e )
		{
			// Catching here keeps the scheduled task alive, because an exception escaping it would
			// cancel all later polls.
			logger.warn( "Failed to get the drive status from " + destination + ": " + e );
		}
	}
}
