package com.sysavio.workflow.dao.hibernate;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Holds the one Hibernate session factory of the workflow server, built from the
 * hibernate.cfg.xml on the class path (the workflow tables' mappings and the data source
 * settings). The dao bundle activator initializes it at start and closes it at stop.
 */
public final class HibernateUtil
{
	private static final Logger logger = Logger.getLogger( HibernateUtil.class );

	private static final String CONFIGURATION = "/hibernate.cfg.xml";

	private static SessionFactory sessionFactory;

	private HibernateUtil()
	{
	}

	/**
	 * Builds the session factory; a second call while it is open does nothing.
	 */
	public static synchronized void initialize()
	{
		if( sessionFactory != null && !sessionFactory.isClosed() )
		{
			return;
		}
		logger.info( "Building the workflow session factory from " + CONFIGURATION );
		Configuration configuration = new Configuration().configure( CONFIGURATION );
		// System properties (e.g. hibernate.connection.url) override the file.
		for( String name : System.getProperties().stringPropertyNames() )
		{
			if( name.startsWith( "hibernate." ) )
			{
				configuration.setProperty( name, System.getProperty( name ) );
			}
		}
		sessionFactory = configuration.buildSessionFactory();
	}

	/**
	 * @return the session factory, built on first use when initialize was not called
	 */
	public static synchronized SessionFactory getSessionFactory()
	{
		if( sessionFactory == null || sessionFactory.isClosed() )
		{
			initialize();
		}
		return sessionFactory;
	}

	public static synchronized void close()
	{
		if( sessionFactory != null )
		{
			sessionFactory.close();
			sessionFactory = null;
		}
	}
}
