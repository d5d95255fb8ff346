package com.sysavio.workflow.driver.internal;

import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.sysavio.workflow.driver.service.IPersistenceService;

import java.io.Serializable;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.jbpm.taskmgmt.exe.TaskMgmtInstance;

/**
 * Saves process instances (with their tokens and variables) through Hibernate, one session and
 * transaction per call.
 */
public class HibernatePersistenceService implements IPersistenceService
{
	private static final Logger logger = Logger.getLogger( HibernatePersistenceService.class );

	/** The engine driver's cache of running processes, by process id. */
	private static final String PROCESS_CACHE = "Process Cache";

	private final SessionFactory factory;

	public HibernatePersistenceService( SessionFactory factory )
	{
		this.factory = factory;
	}

	public String getServiceName()
	{
		return "Persistence Service";
	}

	public void start()
	{
	}

	public void stop()
	{
	}

	public void save( WorkflowProcess process )
	{
		Session session = factory.openSession();
		try
		{
			session.beginTransaction();
			session.saveOrUpdate( process );
			session.getTransaction().commit();
			logger.debug( process.getRootToken() + ", saved" );
		}
		catch( RuntimeException e )
		{
			if( session.getTransaction().isActive() )
			{
				session.getTransaction().rollback();
			}
			throw e;
		}
		finally
		{
			session.close();
		}
	}

	/**
	 * @return the running process (from the engine driver's process cache) or else the stored one
	 */
	public WorkflowProcess getProcess( long processId )
	{
		ICacheService<WorkflowProcess> cache = getCache();
		WorkflowProcess running = ( cache != null ) ? cache.get( processId ) : null;
		if( running != null )
		{
			return running;
		}
		Session session = factory.openSession();
		try
		{
			return loaded( session.get( WorkflowProcess.class, processId ) );
		}
		finally
		{
			session.close();
		}
	}

	/**
	 * @return the token of a running process (from the engine driver's process cache), so that
	 *         commands and the resource manager act on the token that runs, or else the stored one
	 */
	/**
	 * Reads the process's variables and tasks while its session is open: the variables are held
	 * per token, so they must be read in the session that read the tokens.
	 */
	private WorkflowProcess loaded( WorkflowProcess process )
	{
		if( process != null )
		{
			process.getContextInstance().getVariables();
			TaskMgmtInstance tasks = process.getTaskMgmtInstance();
			if( tasks != null && tasks.getTaskInstances() != null )
			{
				tasks.getTaskInstances().size();
			}
		}
		return process;
	}

	@SuppressWarnings( "unchecked" )
	private ICacheService<WorkflowProcess> getCache()
	{
		return ( ICacheService<WorkflowProcess> ) ServiceRegistry.getDefault().lookup( PROCESS_CACHE );
	}

	public CustomToken getToken( long tokenId )
	{
		ICacheService<WorkflowProcess> cache = getCache();
		if( cache != null )
		{
			for( Serializable key : cache.getKeys() )
			{
				WorkflowProcess process = cache.get( key );
				if( process == null )
				{
					continue;
				}
				for( CustomToken token : process.findAllTokens() )
				{
					if( token.getId() == tokenId )
					{
						return token;
					}
				}
			}
		}
		Session session = factory.openSession();
		try
		{
			CustomToken token = session.get( CustomToken.class, tokenId );
			if( token != null )
			{
				loaded( token.getProcessInstance() );
			}
			return token;
		}
		finally
		{
			session.close();
		}
	}
}
