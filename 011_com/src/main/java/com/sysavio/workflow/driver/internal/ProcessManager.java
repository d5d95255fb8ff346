package com.sysavio.workflow.driver.internal;

import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.ProcessPriority;
import com.sysavio.workflow.core.ProcessStatus;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.service.ServiceEvent;
import com.sysavio.workflow.core.service.ServiceEvents;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.DriverException;
import com.sysavio.workflow.driver.event.TaskCreatedEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEventType;
import com.sysavio.workflow.driver.monitor.IProcessMonitor;
import com.sysavio.workflow.driver.monitor.IStatistics;
import com.sysavio.workflow.driver.service.IPersistenceService;
import com.sysavio.workflow.driver.service.IProcessManagerService;

import com.sysavio.workflow.resourcemanager.entities.Resource;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.jbpm.taskmgmt.exe.TaskMgmtInstance;

/**
 * Creates process instances and runs their tokens on a pool of worker threads (the pool size is
 * the "driver.worker.threads" property, default 10). Each step announces itself with a
 * WorkflowProcessEvent, which the engine driver turns into saves and cache updates.
 */
public class ProcessManager implements IProcessManagerService
{
	private static final Logger logger = Logger.getLogger( ProcessManager.class );

	private static final String SERVICE_NAME = "Process Manager";
	private static final int DEFAULT_THREADS = 10;

	private final Properties properties;
	private final ProcessCounter cumulative = new ProcessCounter();
	private final ProcessCounter processes = new ProcessCounter();
	private final ProcessCounter tokens = new ProcessCounter();
	private ExecutorService workers;

	public ProcessManager( Properties properties )
	{
		this.properties = properties;
	}

	public String getServiceName()
	{
		return SERVICE_NAME;
	}

	public synchronized void start()
	{
		if( workers == null )
		{
			int threads = DEFAULT_THREADS;
			try
			{
				threads = Integer.parseInt( properties.getProperty( "driver.worker.threads" ).trim() );
			}
			catch( Exception e )
			{
				threads = DEFAULT_THREADS;
			}
			final AtomicInteger count = new AtomicInteger();
			workers = Executors.newFixedThreadPool( threads, new ThreadFactory()
			{
				public Thread newThread( Runnable r )
				{
					Thread t = new Thread( r, "process-worker-" + count.incrementAndGet() );
					t.setDaemon( true );
					return t;
				}
			} );
		}
		DefaultMediator.getInstance().send( new ServiceEvent( this, ServiceEvents.STARTED ) );
	}

	public synchronized void stop()
	{
		DefaultMediator.getInstance().send( new ServiceEvent( this, ServiceEvents.STOPPING ) );
		if( workers != null )
		{
			workers.shutdownNow();
			workers = null;
		}
		DefaultMediator.getInstance().send( new ServiceEvent( this, ServiceEvents.STOPPED ) );
	}

	public CustomToken create( ProcessDefinition template, ProcessPriority priority, Map<String, Object> variables )
	{
		WorkflowProcess process = new WorkflowProcess( template, UUID.randomUUID().toString(), variables, priority, null );
		// stored at once, so that the process and its tokens have their ids
		IPersistenceService ps = ServiceRegistry.getDefault().lookup( IPersistenceService.class );
		if( ps != null )
		{
			ps.save( process );
		}
		logger.info( "Created process of template " + template.getName() );
		return process.getRootToken();
	}

	public void start( CustomToken token )
	{
		cumulative.started( token );
		processes.started( token );
		run( token, WorkflowProcessEventType.STARTED );
	}

	public void resume( CustomToken token ) throws DriverException
	{
		if( token.getStatus() != ProcessStatus.ERROR && token.getStatus() != ProcessStatus.PAUSED )
		{
			throw new DriverException( token + " is " + token.getStatus() + ", only failed or paused tokens resume" );
		}
		run( token, WorkflowProcessEventType.RESUMED );
	}

	public void dequeue( CustomToken token )
	{
		run( token, WorkflowProcessEventType.DEQUEUED );
	}

	public Future<CustomToken> restart( long processId ) throws DriverException
	{
		IPersistenceService ps = ServiceRegistry.getDefault().lookup( IPersistenceService.class );
		final WorkflowProcess old = ( ps != null ) ? ps.getProcess( processId ) : null;
		if( old == null )
		{
			throw new DriverException( "No process " + processId );
		}
		return executor().submit( new Callable<CustomToken>()
		{
			public CustomToken call()
			{
				Map<String, Object> variables = new HashMap<String, Object>();
				if( old.getContextInstance().getVariables() != null )
				{
					for( Object e : old.getContextInstance().getVariables().entrySet() )
					{
						Map.Entry<?, ?> entry = ( Map.Entry<?, ?> ) e;
						variables.put( String.valueOf( entry.getKey() ), entry.getValue() );
					}
				}
				CustomToken token = create( old.getProcessDefinition(), old.getPriority(), variables );
				start( token );
				return token;
			}
		} );
	}

	public IStatistics getStatistics()
	{
		return new IStatistics()
		{
			public IProcessMonitor getCumulativeStatistics()
			{
				return cumulative;
			}

			public IProcessMonitor getProcessStatistics()
			{
				return processes;
			}

			public IProcessMonitor getTokenStatistics()
			{
				return tokens;
			}
		};
	}

	private synchronized ExecutorService executor()
	{
		if( workers == null )
		{
			// the driver activator registers the manager without starting it: the pool is made
			// on first use
			start();
		}
		return workers;
	}

	/**
	 * Moves the token on (signal) on a worker thread, under the process lock, and announces the
	 * step and the end or failure of the process.
	 */
	private void run( final CustomToken token, final WorkflowProcessEventType type )
	{
		executor().execute( new Runnable()
		{
			public void run()
			{
				WorkflowProcess process = token.getProcessInstance();
				process.lock();
				try
				{
					token.setStatus( ProcessStatus.RUNNING );
					send( process, token, type );
					if( type == WorkflowProcessEventType.DEQUEUED && assignTasks( token ) )
					{
						// a task node's open tasks now have their resource: the token waits at
						// the node until its tasks are completed
						token.setStatus( ProcessStatus.BUSY );
						return;
					}
					token.signal();
					if( hasOpenTasks( token ) )
					{
						// the token waits at a task node: its new tasks are stored (given ids)
						DefaultMediator.getInstance().send( new TaskCreatedEvent( ProcessManager.this, process ) );
					}
					if( token.getStatus() == ProcessStatus.QUEUED )
					{
						// the node asked for a resource: the token waits in its group's queue
						send( process, token, WorkflowProcessEventType.QUEUED );
					}
					if( process.hasEnded() )
					{
						token.setStatus( ProcessStatus.COMPLETED );
						processes.completed( token );
						send( process, token, WorkflowProcessEventType.STOPPED );
					}
				}
				catch( RuntimeException e )
				{
					logger.error( token + " failed", e );
					token.fail();
					processes.failed( token );
					send( process, token, WorkflowProcessEventType.FAILED );
				}
				finally
				{
					process.unlock();
				}
			}
		} );
	}

	/**
	 * Assigns the token's open tasks at its node to the resource the token was given (the
	 * transient variable "_resource_&lt;token id&gt;"), which fires their task-assign events.
	 *
	 * @return true when the token has open tasks at its node
	 */
	private boolean assignTasks( CustomToken token )
	{
		if( !hasOpenTasks( token ) )
		{
			return false;
		}
		Collection<?> tasks = token.getProcessInstance().getTaskMgmtInstance().getUnfinishedTasks( token );
		Object resource = token.getProcessInstance().getContextInstance().getTransientVariable( "_resource_" + token.getId() );
		String actor = ( resource instanceof Resource ) ? ( ( Resource ) resource ).getName() : String.valueOf( resource );
		for( Object task : tasks )
		{
			( ( TaskInstance ) task ).setActorId( actor );
		}
		return true;
	}

	private boolean hasOpenTasks( CustomToken token )
	{
		TaskMgmtInstance tmi = token.getProcessInstance().getTaskMgmtInstance();
		Collection<?> tasks = ( tmi != null ) ? tmi.getUnfinishedTasks( token ) : null;
		return tasks != null && !tasks.isEmpty();
	}

	private void send( WorkflowProcess process, CustomToken token, WorkflowProcessEventType type )
	{
		DefaultMediator.getInstance().send( new WorkflowProcessEvent( this, process, token, type ) );
	}
}
