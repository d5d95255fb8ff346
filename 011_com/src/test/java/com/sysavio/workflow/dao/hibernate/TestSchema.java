package com.sysavio.workflow.dao.hibernate;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Points the workflow server's session factory at a schema of its own for a test class (the
 * machine's database is shared), and back afterwards.
 */
public final class TestSchema
{
	private TestSchema()
	{
	}

	/** Creates the schema afresh and makes the session factory use it. */
	public static void use( String schema ) throws Exception
	{
		try( Connection c = DriverManager.getConnection( "jdbc:postgresql://127.0.0.1:5432/test", "postgres", "" ) )
		{
			c.createStatement().execute( "drop schema if exists " + schema + " cascade; create schema " + schema
				+ "; create sequence " + schema + ".hibernate_sequence" );
		}
		HibernateUtil.close();
		System.setProperty( "hibernate.default_schema", schema );
	}

	public static void release()
	{
		HibernateUtil.close();
		System.clearProperty( "hibernate.default_schema" );
	}
}
