/*
 * One test reads permissions from the shipped auth.xml through CredentialsManager, whose answers
 * hold only between start and stop. The other test creates and finds a protection key through
 * AuthorizationManager in a schema set up for this class before all tests and released after them.
 */
package com.sysavio.workflow.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysavio.workflow.dao.hibernate.HibernateUtil;
import com.sysavio.workflow.dao.hibernate.TestSchema;

import java.io.File;
import java.util.Collections;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The workflow modules and permissions come from auth.xml; access levels (protection
 * keys) are stored in the database (the machine's PostgreSQL).
 */
public class AuthorizationTest
{
	@BeforeClass
	public static void ownSchema() throws Exception
	{
		TestSchema.use( "workflow_auth_test" );
	}

	@AfterClass
	public static void releaseSchema()
	{
		TestSchema.release();
	}

	@Test
	public void credentialsComeFromAuthXml()
	{
		CredentialsManager manager = new CredentialsManager(
			Collections.singletonList( new File( "product/conf/workflow/auth.xml" ) ), "test" );
		manager.start();
		assertTrue( manager.hasPermission( "UserTasks", "PerformTask" ) );
		assertFalse( manager.hasPermission( "Workflow", "PerformTask" ) );
		manager.stop();
		// After stop the manager answers false even for a permission it granted while running.
		assertFalse( manager.hasPermission( "UserTasks", "PerformTask" ) );
	}

	@Test
	public void protectionKeyIsCreatedOnceAndFoundByName()
	{
		AuthorizationManager auth = new AuthorizationManager( HibernateUtil.getSessionFactory() );
		// A random UUID suffix ensures no key by this name exists yet, so the first lookup without
		// creation must miss.
		String name = "level-" + UUID.randomUUID();
		// With create false, a miss returns PROTECTION_KEY_NOT_FOUND. With create true, the key is
		// stored and a positive id returned, and a later lookup without creation must return that
		// same id.
		assertEquals( IAuthorizationManager.PROTECTION_KEY_NOT_FOUND, auth.getProtectionKeyIDForName( name, false ) );
		int id = auth.getProtectionKeyIDForName( name, true );
		assertTrue( id > 0 );
		assertEquals( id, auth.getProtectionKeyIDForName( name, false ) );
		assertEquals( name, auth.getProtectionKey( id ).getName() );
	}
}
