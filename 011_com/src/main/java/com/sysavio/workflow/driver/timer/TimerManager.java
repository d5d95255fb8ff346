/*
 * Keeps at most one pending time-out per token id on one daemon scheduler thread and, when it
 * fires, sends a NodeTimeoutEvent for the token and node asynchronously through the default
 * mediator. start must run before createTimer, because the scheduler is created there; stop
 * discards the scheduler and all timers.
 */
package com.sysavio.workflow.driver.timer;

import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.driver.event.NodeTimeoutEvent;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.Token;

/**
 * One timer per token: when it fires, a NodeTimeoutEvent for the token and node is sent.
 */
public class TimerManager implements ITimerService
{
	private static final Logger logger = Logger.getLogger( TimerManager.class );

	private final ConcurrentMap<Long, ScheduledFuture<?>> timers = new ConcurrentHashMap<Long, ScheduledFuture<?>>();
	private ScheduledExecutorService scheduler;

	public String getServiceName()
	{
		return "Timer Service";
	}

	public synchronized void start()
	{
		if( scheduler == null )
		{
			scheduler = Executors.newSingleThreadScheduledExecutor( new ThreadFactory()
			{
				public Thread newThread( Runnable r )
				{
					Thread t = new Thread( r, "node-timers" );
					t.setDaemon( true );
					return t;
				}
			} );
		}
	}

	public synchronized void stop()
	{
		if( scheduler != null )
		{
			scheduler.shutdownNow();
			scheduler = null;
		}
		timers.clear();
	}

	public synchronized void createTimer( final Token token, final Node node, long delayMillis )
	{
		deleteTimer( token );
		// The future is not known until schedule returns, so the task reads it from this array.
		// createTimer and the task lock the same monitor, so even a zero delay cannot run the
		// check before self[0] and the map entry are set.
		final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
		ScheduledFuture<?> f = scheduler.schedule( new Runnable()
		{
			public void run()
			{
				synchronized( TimerManager.this )
				{
					// Removes the entry only if the map still maps this token to this very future;
					// a replaced or deleted timer returns here without sending.
					if( !timers.remove( token.getId(), self[0] ) )
					{
						return;
					}
				}
				logger.info( token + " timed out at " + node.getName() );
				DefaultMediator.getInstance().sendAsync( new NodeTimeoutEvent( TimerManager.this,
					( WorkflowProcess ) token.getProcessInstance(), token, node ) );
			}
		}, delayMillis, TimeUnit.MILLISECONDS );
		self[0] = f;
		timers.put( token.getId(), f );
	}

	public void deleteTimer( Token token )
	{
		ScheduledFuture<?> f = timers.remove( token.getId() );
		if( f != null )
		{
			f.cancel( false );
		}
	}
}
