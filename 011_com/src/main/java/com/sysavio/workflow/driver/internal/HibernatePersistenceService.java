package com.sysavio.workflow.driver.internal;

import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.driver.service.IPersistenceService;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * Saves process instances (with their tokens and variables) through Hibernate, one session and
 * transaction per call.
 */
public class HibernatePersistenceService implements IPersistenceService
{
	private static final Logger logger = Logger.getLogger( HibernatePersistenceService.class );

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

	public WorkflowProcess getProcess( long processId )
	{
		Session session = factory.openSession();
		try
		{
			return session.get( WorkflowProcess.class, processId );
		}
		finally
		{
			session.close();
		}
	}

	public CustomToken getToken( long tokenId )
	{
		Session session = factory.openSession();
		try
		{
			return session.get( CustomToken.class, tokenId );
		}
		finally
		{
			session.close();
		}
	}
}
