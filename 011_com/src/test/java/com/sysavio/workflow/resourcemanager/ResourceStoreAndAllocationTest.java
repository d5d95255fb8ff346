/*
 * Stores a resource type, a group and two resources through the Hibernate DAO factory in one
 * transaction, then reads one resource back in a second transaction. After that it runs the
 * default allocation strategy on the group three times, changing states in memory between calls.
 * The resource called busy has one user, and the one called free has none.
 */
package com.sysavio.workflow.resourcemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysavio.workflow.dao.hibernate.HibernateUtil;
import com.sysavio.workflow.dao.hibernate.TestSchema;
import com.sysavio.workflow.resourcemanager.dataaccess.DataAccessObjectFactory;
import com.sysavio.workflow.resourcemanager.dataaccess.hibernate.HibernateDAOFactory;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceConnectionType;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.entities.ResourceState;
import com.sysavio.workflow.resourcemanager.entities.ResourceType;
import com.sysavio.workflow.resourcemanager.entities.ResourceUser;
import com.sysavio.workflow.resourcemanager.mgmt.allocation.DefaultResourceAllocationStrategy;

import java.util.UUID;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Resource manager data and allocation: resource types, groups and resources are stored
 * through the resource manager's data access objects (the machine's PostgreSQL), and the default
 * allocation gives the online resource with the fewest users.
 */
public class ResourceStoreAndAllocationTest
{
	@BeforeClass
	public static void ownSchema() throws Exception
	{
		TestSchema.use( "workflow_resource_test" );
	}

	@AfterClass
	public static void releaseSchema()
	{
		TestSchema.release();
	}

	@Test
	public void storesResourcesAndAllocatesTheLeastUsedOnlineOne()
	{
		SessionFactory factory = HibernateUtil.getSessionFactory();
		DataAccessObjectFactory dao = new HibernateDAOFactory( factory );
		// The random tag keeps the system id, group name and resource names unique across runs on
		// the same schema.
		String tag = UUID.randomUUID().toString();
		Session session = factory.getCurrentSession();
		session.beginTransaction();
		ResourceType type = new ResourceType();
		type.setName( "Transcoder" );
		type.setSystemId( "t-" + tag );
		type.setConnectionType( ResourceConnectionType.URL );
		type = dao.getResourceTypeDAO().create( type );
		ResourceGroup group = new ResourceGroup();
		group.setName( "g-" + tag );
		group.setResourceType( type );
		group = dao.getResourceGroupDAO().create( group );
		Resource busy = resource( "busy-" + tag, type, group );
		// The user is added before create, so the stored resource must read back with a user count
		// of 1.
		busy.addUser( new ResourceUser( 11, group.getId() ) );
		busy = dao.getResourceDAO().create( busy );
		Resource free = dao.getResourceDAO().create( resource( "free-" + tag, type, group ) );
		session.getTransaction().commit();

		// A new transaction, so the resource is read back through the DAO and not taken from the
		// objects built above.
		session = factory.getCurrentSession();
		session.beginTransaction();
		Resource stored = dao.getResourceDAO().findByKey( busy.getId() );
		assertEquals( 1, stored.getUserCount() );
		assertEquals( ResourceState.ONLINE, stored.getOperationalState() );
		assertTrue( stored.getResourceGroups().contains( group ) );
		session.getTransaction().commit();

		// The group's members are filled in memory, and allocation works on this group object with
		// the states set below.
		group.addResource( busy );
		group.addResource( free );
		DefaultResourceAllocationStrategy strategy = new DefaultResourceAllocationStrategy();
		// Both resources are online with two user slots. free has 0 users and busy has 1, so free
		// is chosen.
		assertEquals( free, strategy.allocateResource( group ) );
		free.setOperationalState( ResourceState.HEARTBEAT_ERROR );
		// A HEARTBEAT_ERROR operational state takes free out. busy, with 1 of 2 users, is still
		// allocated.
		assertEquals( busy, strategy.allocateResource( group ) );
		busy.setAdministrationState( ResourceState.OFFLINE );
		// busy, now administratively OFFLINE, is the last candidate to go, so the strategy returns
		// null.
		assertNull( strategy.allocateResource( group ) );
	}

	/**
	 * Builds an online resource in the group but does not store it; the caller passes it to the
	 * DAO.
	 */
	private static Resource resource( String name, ResourceType type, ResourceGroup group )
	{
		Resource r = new Resource();
		r.setName( name );
		r.setConnectionString( "http://localhost:9/" + name );
		r.setResourceType( type );
		// Two slots, so busy, with its single user, still has room and stays allocatable.
		r.setMaxConcurrentUsers( 2 );
		r.setOperationalState( ResourceState.ONLINE );
		r.addResourceGroup( group );
		return r;
	}
}
