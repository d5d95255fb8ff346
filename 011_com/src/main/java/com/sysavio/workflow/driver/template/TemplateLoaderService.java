package com.sysavio.workflow.driver.template;

import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.event.ColleaguePriority;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.event.IColleague;
import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.core.service.ServiceEvent;
import com.sysavio.workflow.core.service.ServiceEvents;
import com.sysavio.workflow.driver.service.ITemplateLoaderService;
import com.sysavio.workflow.driver.template.event.TemplateEvent;
import com.sysavio.workflow.driver.template.event.TemplateEvents;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * The deployed templates: the latest version of each template name. Templates compiled from the
 * watched folder (TemplateEvent COMPILED) are deployed; no more than "template.max.count"
 * template names (the licensed number) are accepted. A template is selected by its name, which is
 * the key template selectors give.
 */
public class TemplateLoaderService implements ITemplateLoaderService, IColleague
{
	private static final Logger logger = Logger.getLogger( TemplateLoaderService.class );

	private final int maxCount;
	private final SessionFactory factory;
	private final Map<String, WorkflowTemplate> latest = new LinkedHashMap<String, WorkflowTemplate>();

	public TemplateLoaderService( Properties properties, SessionFactory factory )
	{
		int max;
		try
		{
			max = Integer.parseInt( properties.getProperty( "template.max.count" ) );
		}
		catch( NumberFormatException e )
		{
			max = 0;
		}
		this.maxCount = max;
		this.factory = factory;
	}

	public String getServiceName()
	{
		return "Template Loader Service";
	}

	public void start()
	{
		DefaultMediator.getInstance().register( this );
		logger.info( "Template loader started, licensed for " + maxCount + " templates" );
		// the offload queue starts delivering once the template loader and the process manager run
		DefaultMediator.getInstance().send( new ServiceEvent( this, ServiceEvents.STARTED ) );
	}

	public void stop()
	{
		DefaultMediator.getInstance().unregister( this );
	}

	public String getColleagueName()
	{
		return getServiceName();
	}

	public ColleaguePriority getColleaguePriority()
	{
		return ColleaguePriority.NORMAL;
	}

	public void receive( WorkflowEvent event )
	{
		if( event instanceof TemplateEvent )
		{
			TemplateEvent e = ( TemplateEvent ) event;
			if( e.getType() == TemplateEvents.COMPILED && e.getTemplate() != null )
			{
				try
				{
					deploy( e.getTemplate() );
				}
				catch( IllegalStateException ex )
				{
					logger.error( "Template " + e.getFile() + " not deployed: " + ex.getMessage() );
				}
			}
		}
	}

	/**
	 * @throws IllegalStateException when a new template name would pass the licensed number
	 */
	public synchronized void deploy( WorkflowTemplate template )
	{
		String name = template.getName();
		WorkflowTemplate current = latest.get( name );
		if( current == null && latest.size() >= maxCount )
		{
			throw new IllegalStateException( "The licence allows " + maxCount + " templates" );
		}
		if( current == null || template.getVersion() >= current.getVersion() )
		{
			store( template );
			latest.put( name, template );
			logger.info( "Deployed template " + name + " version " + template.getVersion() );
		}
	}

	/**
	 * Stores a template not stored yet, so that its processes can be saved.
	 */
	private void store( WorkflowTemplate template )
	{
		if( factory == null || template.getId() != 0 )
		{
			return;
		}
		Session session = factory.openSession();
		try
		{
			session.beginTransaction();
			session.save( template );
			session.getTransaction().commit();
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

	public synchronized WorkflowTemplate getTemplateByName( String name )
	{
		return latest.get( name );
	}

	public synchronized WorkflowTemplate getTemplateBySelectorKey( String key )
	{
		return latest.get( key );
	}

	public synchronized List<WorkflowTemplate> getLatestTemplates()
	{
		return new ArrayList<WorkflowTemplate>( latest.values() );
	}

	SessionFactory getSessionFactory()
	{
		return factory;
	}
}
