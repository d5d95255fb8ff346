package com.ericsson.cms.upgrade.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;

import org.apache.log4j.Logger;

public class DBUtils {

	protected final static Logger logger = Logger.getLogger(DBUtils.class);
	
	protected static final String DEFAULT_USERNAME     = "wfs";
	protected static final String DEFAULT_PASSWORD     = "<DB_PASSWORD>";
	protected static final String DEFAULT_SID          = "ttv";
	protected static final String DEFAULT_HOSTNAME     = "DBSERVER";
	protected static final String JDBC_DRIVER_CLASS    = "oracle.jdbc.driver.OracleDriver";
	
	protected static Connection dbConn = null;
	
	public static Connection getDBConnection(String[] args) {
		
		// Check if the database connection is null, and if so,
		// get a new database connection.
		if (dbConn == null) {
				
			logger.info("dbConn is 'null'. Getting a new database Connection...");

			// Only the first call's args matter; later calls return the cached connection even if
			// a different host is passed. The cache is unsynchronized and is never checked for
			// being closed.
			dbConn = getConnection(args);
		}
		
		return dbConn;
	}	
	
	
	/**
	 * <p>
	 * This method gets a database connection based
	 * on the args[0] program argument.
	 * </p>
	 * <p>
	 * If args[0] is missing, null or blank, the default
	 * host name is used.
	 * </p>
	 * 
	 * @param args - Program arguments
	 * 
	 * @return java.sql.Connection
	 */
	protected static Connection getConnection(String[] args) {
		
		String host      = DEFAULT_HOSTNAME;
		String sid       = DEFAULT_SID;
		String userName  = DEFAULT_USERNAME;
		String password  = DEFAULT_PASSWORD;
		
		// Print args for debugging
		String argsString = Arrays.toString(args);
		logger.info("Getting " + sid + " database connection...args: " + argsString);		      

		Connection conn = null;

		if (args != null && args.length > 0) {
			String hostName = args[0];
			// A blank or whitespace-only args[0] falls back to DEFAULT_HOSTNAME; other elements of
			// args are ignored.
			if (hostName != null && hostName.trim().length() > 0) {
				hostName = hostName.trim();
				logger.info("Hostname: " + hostName + " was passed in program arguments, and will be used instead of " + host);
				host = hostName;
			}
		}
		
		// Oracle thin URL with fixed port 1521, e.g. host "db1" gives
		// jdbc:oracle:thin:@db1:1521:ttv.
		String jdbcURL = "jdbc:oracle:thin:@" + host + ":1521:" + sid;
		
		logger.info("Getting database connection for jdbcURL = " + jdbcURL);

		String connURL = null;

		try {
			conn = DriverManager.getConnection(jdbcURL, userName, password);
			
			// Read back from the driver so the log shows the URL actually connected.
			connURL = conn.getMetaData().getURL();
		}
		catch (Exception e) {
			String errMsg = "Exception occurred getting connection for jdbcURL: " + jdbcURL + " : " + e.toString();
			logger.error(errMsg, e);
			// Failure is rethrown unchecked, so callers never receive null; getDBConnection leaves
			// dbConn null and retries on the next call.
			throw new RuntimeException(errMsg, e);
		}

		logger.info("Returning " + sid + " database connection...URL: " + connURL);

		return conn;
	}	
}
