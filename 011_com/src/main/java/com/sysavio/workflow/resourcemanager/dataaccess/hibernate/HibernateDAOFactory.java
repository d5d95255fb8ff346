/*
 * Supplies Hibernate data access objects for resources, groups and types. Each getter returns a
 * new stateless anonymous DAO. Every operation asks the shared SessionFactory for its current
 * session at call time, so all DAOs work inside whatever session and transaction the caller has
 * bound. Reads are ordered by id. update returns the merged persistent instance, which callers
 * must use in place of their argument.
 */
package com.sysavio.workflow.resourcemanager.dataaccess.hibernate;

import com.sysavio.workflow.resourcemanager.dataaccess.DataAccessObjectFactory;
import com.sysavio.workflow.resourcemanager.dataaccess.ResourceDAI;
import com.sysavio.workflow.resourcemanager.dataaccess.ResourceGroupDAI;
import com.sysavio.workflow.resourcemanager.dataaccess.ResourceTypeDAI;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.entities.ResourceType;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * Hibernate data access objects; each works on the current session of the factory, so the caller
 * opens and ends the transaction.
 */
public class HibernateDAOFactory extends DataAccessObjectFactory
{
	private final SessionFactory sessionFactory;

	public HibernateDAOFactory( SessionFactory sessionFactory )
	{
		this.sessionFactory = sessionFactory;
	}

	private Session session()
	{
		return sessionFactory.getCurrentSession();
	}

	@Override
	public ResourceDAI getResourceDAO()
	{
		return new ResourceDAI()
		{
			public Resource create( Resource resource )
			{
				// save assigns the id on the given object, and that same instance is returned.
				session().save( resource );
				return resource;
			}

			public Resource update( Resource resource )
			{
				// merge copies the state onto the session's persistent instance and returns that
				// instance, not the argument.
				return ( Resource ) session().merge( resource );
			}

			public Resource findByKey( long id )
			{
				// Returns null when no row has this id.
				return session().get( Resource.class, id );
			}

			@SuppressWarnings( "unchecked" )
			public List<Resource> findByActive( boolean active )
			{
				// Ordering by id gives a stable order between calls.
				return session().createCriteria( Resource.class ).add( Restrictions.eq( "active", active ) )
					.addOrder( Order.asc( "id" ) ).list();
			}

			@SuppressWarnings( "unchecked" )
			public List<Resource> findBySearchCriteria( SearchCriteria searchCriteria )
			{
				// paged by the criteria, in id order
				Criteria criteria = session().createCriteria( Resource.class ).addOrder( Order.asc( "id" ) );
				if( searchCriteria != null )
				{
					// Only positive values are applied, so 0 means start at the first row or no
					// limit. setFirstResult counts from 0: starting 20 with count 10 returns rows
					// 21 to 30 in id order.
					if( searchCriteria.getStartingRecordNumber() > 0 )
					{
						criteria.setFirstResult( searchCriteria.getStartingRecordNumber() );
					}
					if( searchCriteria.getRecordsCount() > 0 )
					{
						criteria.setMaxResults( searchCriteria.getRecordsCount() );
					}
				}
				return criteria.list();
			}
		};
	}

	@Override
	public ResourceGroupDAI getResourceGroupDAO()
	{
		return new ResourceGroupDAI()
		{
			public ResourceGroup create( ResourceGroup resourceGroup )
			{
				session().save( resourceGroup );
				return resourceGroup;
			}

			public ResourceGroup update( ResourceGroup resourceGroup )
			{
				// The returned group is a different instance from the argument. setQueue also
				// rebinds the carried-over queue to this stored group.
				ResourceGroup stored = ( ResourceGroup ) session().merge( resourceGroup );
				// the queue is kept in memory only
				stored.setQueue( resourceGroup.getQueue() );
				return stored;
			}

			@SuppressWarnings( "unchecked" )
			public List<ResourceGroup> findAll()
			{
				return session().createCriteria( ResourceGroup.class ).addOrder( Order.asc( "id" ) ).list();
			}
		};
	}

	@Override
	public ResourceTypeDAI getResourceTypeDAO()
	{
		return new ResourceTypeDAI()
		{
			public ResourceType create( ResourceType resourceType )
			{
				session().save( resourceType );
				return resourceType;
			}

			public ResourceType update( ResourceType resourceType )
			{
				return ( ResourceType ) session().merge( resourceType );
			}

			@SuppressWarnings( "unchecked" )
			public List<ResourceType> findAll()
			{
				return session().createCriteria( ResourceType.class ).addOrder( Order.asc( "id" ) ).list();
			}
		};
	}
}
