/*
 * Empties an H2 database by running H2's drop-all-objects statement as raw SQL through
 * ScriptRunner.
 */
package com.ericsson.cms.epgmgmt.utility.db.h2;

import com.ericsson.cms.epgmgmt.utility.db.ScriptRunner;

import java.io.IOException;

import javax.sql.DataSource;

public final class H2Utility {
	/**
	 * Irreversibly drops every table and other object in the database behind dataSource.
	 */
	public static void dropAllObjects(DataSource dataSource) throws IOException {
		new ScriptRunner().runRawSql(dataSource, "drop all objects;", false);
	}
}
