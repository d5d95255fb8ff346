/*
 * One test checks that the user and role managers reject changes that would leave a resource's
 * user without the PerformTask permission. setUp points a JPA unit at a Postgres schema, lets
 * Hibernate create the tables, opens an entity manager and begins a transaction. tearDown rolls
 * that transaction back, so nothing the test persists is kept. The test registers the plug-in
 * manager, a resource manager holding one resource with a user name, and two validity services,
 * and then persists a module, a permission and two roles. The user and role managers get this same
 * entity manager injected by reflection, so they see the uncommitted rows.
 */
package com.sysavio.workflow.resourcemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sysavio.neptune.realm.persist.Module;
import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.rolemgmt.service.RoleManager;
import com.sysavio.neptune.usermgmt.service.UserManager;
import com.sysavio.neptune.validation.ValidationException;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.dao.hibernate.HibernateUtil;
import com.sysavio.workflow.dao.hibernate.TestSchema;
import com.sysavio.workflow.pluginmanager.WatchPointPluginManager;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceType;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.java.plugin.ObjectFactory;
import org.java.plugin.PluginManager;
import org.java.plugin.standard.StandardPluginLocation;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.postgresql.ds.PGSimpleDataSource;

import stubs.jboss.HostNaming;

/**
 * Neptune glue: a human resource's user must keep the UserTasks PerformTask permission. With
 * the resource manager running (here from behind its licence check) and the validity services
 * registered beside it, the Neptune user manager refuses to give that user a role without the
 * permission, and the role manager refuses to take the permission from the user's role.
 */
public class ValidityVetoTest
{
	/**
	 * The JDBC URL's currentSchema and Hibernate's default schema both use this name, so the
	 * created tables land in it.
	 */
	private static final String SCHEMA = "workflow_validity_test";

	private EntityManagerFactory emf;
	private EntityManager em;

	@Before
	public void setUp() throws Exception
	{
		TestSchema.use( SCHEMA );
		PGSimpleDataSource ds = new PGSimpleDataSource();
		ds.setUrl( "jdbc:postgresql://127.0.0.1:5432/test?currentSchema=" + SCHEMA );
		ds.setUser( "postgres" );
		Map<String, Object> props = new HashMap<String, Object>();
		props.put( "javax.persistence.nonJtaDataSource", ds );
		props.put( "hibernate.default_schema", SCHEMA );
		// "create" makes Hibernate create the tables when the factory starts, so each run begins
		// with empty tables.
		props.put( "hibernate.hbm2ddl.auto", "create" );
		emf = Persistence.createEntityManagerFactory( "NeptuneRealm", props );
		em = emf.createEntityManager();
		// Kept open for the whole test; tearDown rolls it back instead of committing.
		em.getTransaction().begin();
	}

	@After
	public void tearDown()
	{
		em.getTransaction().rollback();
		em.close();
		emf.close();
		TestSchema.release();
	}

	@Test
	public void humanResourceUserKeepsThePerformTaskPermission() throws Exception
	{
		// The plug-in path is relative to the working directory, so the test must run from the
		// directory that contains it.
		PluginManager jpf = ObjectFactory.newInstance().createManager();
		jpf.publishPlugins( new PluginManager.PluginLocation[] {
			StandardPluginLocation.create( new File( "product/workflow/plugins/com.sysavio.workflow" ) ) } );
		WatchPointPluginManager plugins = new WatchPointPluginManager( jpf );
		try
		{
			// A RuntimeException from start is swallowed, and the manager is registered below
			// whether or not start succeeded.
			plugins.start();
		}
		catch( RuntimeException licenceRefused )
		{
			// the plug-ins are read, then the licence check refuses
		}
		ServiceRegistry.getDefault().register( plugins.getServiceName(), plugins );
		ResourceManagerContext context = new ResourceManagerContext( HibernateUtil.getSessionFactory() );
		ResourceManager rm = new ResourceManager( context );
		ResourceType human = new ResourceType();
		human.setSystemId( "04" );
		Resource alice = new Resource( 1L );
		alice.setName( "alice" );
		// This user name is the same "alice" that the user created below carries.
		alice.setUserName( "alice" );
		alice.setResourceType( human );
		// The resource is placed straight into the context's resource map, wrapped in a container,
		// without being persisted.
		context.resources.put( alice.getId(), new ResourceContainer( alice, context.manager ) );
		ServiceRegistry registry = ServiceRegistry.getDefault();
		registry.register( "ResourceManager", rm );
		registry.register( "UserValidityService", new UserValidityService() );
		registry.register( "RoleValidityService", new RoleValidityService() );

		Module tasks = new Module( "UserTasks", "User tasks", null );
		Permission perform = new Permission( "PerformTask", "Perform task" );
		tasks.addPermission( perform );
		em.persist( tasks );
		Role operator = new Role( "operator", "Operators", new HashSet<Permission>( Collections.singleton( perform ) ) );
		Role viewer = new Role( "viewer", "Viewers" );
		em.persist( operator );
		em.persist( viewer );
		// Flushed so the roles have ids before the operator's id is copied below and before the
		// managers query them.
		em.flush();

		// Each manager class must itself declare a field named "em", because getDeclaredField does
		// not search superclasses.
		UserManager users = inject( new UserManager() );
		RoleManager roles = inject( new RoleManager() );
		HostNaming.install();
		HostNaming.bind( "cms/UserManager/local", users );

		User user = new User();
		user.setUserName( "alice" );
		user.setRoles( new HashSet<Role>( Collections.singleton( viewer ) ) );
		try
		{
			// The viewer role has no permissions, so creating the user must fail with exactly one
			// validation message.
			users.createUser( user );
			fail( "a human resource's user was given a role without PerformTask" );
		}
		catch( ValidationException e )
		{
			assertEquals( "[The selected role must contain 'UserTasks'-'PerformTask' permission.]", e.getValidationMessages().toString() );
		}
		user.setRoles( new HashSet<Role>( Collections.singleton( operator ) ) );
		// The same user object is reused with the operator role, which holds PerformTask, and this
		// time creation succeeds.
		users.createUser( user );

		// A new role that has the operator's id but no permissions stands for an update that would
		// drop PerformTask.
		Role changed = new Role( "operator", "Operators" );
		changed.setId( operator.getId() );
		try
		{
			roles.updateRole( changed );
			fail( "PerformTask was taken from a human resource's role" );
		}
		catch( ValidationException e )
		{
			assertEquals( "[This role must contain 'UserTasks'-'PerformTask' permission.]", e.getValidationMessages().toString() );
		}
	}

	/**
	 * Sets the private "em" field by reflection, and throws NoSuchFieldException when the bean's
	 * class does not declare one.
	 */
	private <T> T inject( T bean ) throws Exception
	{
		Field field = bean.getClass().getDeclaredField( "em" );
		field.setAccessible( true );
		field.set( bean, em );
		return bean;
	}
}
