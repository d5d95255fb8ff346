package com.ericsson.cms.upgrade;

import com.ericsson.cms.upgrade.utils.DBUtils;
import com.ericsson.cms.upgrade.utils.UpgradeUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Controller class for the CMS upgrade components. 
 * It reads the CMS version that was recorded in the database before the upgrade.  
 * 
 * Requires the JDBC connection parameters of the current CMS Instance as input in the format: j_username password j_url ...
 * j_username is like "user_sit01"
 * password is a plain text password e.g. "password" or is the name of an encrypted password token e.g. "c12q5"
 *
 */
public class UpgradeManager {
	
	protected static final Logger logger = Logger.getLogger(UpgradeManager.class);
	
	
	protected static final String COLUMN_NAME_SETTING_TYPE = "setting_type";
	protected static final String COLUMN_NAME_SETTING_VALUE = "setting_value";
	protected static final String SETTING_TYPE_CMS_VERSION_BEFORE_UPGRADE = "CMS_VERSION_BEFORE_UPG";
	
	/**
	 * Only the first matching row is read, so if the table holds more than one row for this
	 * setting type, which value is returned depends on the row order the database gives back.
	 */
	protected static final String SQL_SELECT_VERSION_BEFORE_UPGRADE =
			"select " + 
						COLUMN_NAME_SETTING_TYPE + ", " +
						COLUMN_NAME_SETTING_VALUE + " " +
			"from system_settings " +
			"where " + COLUMN_NAME_SETTING_TYPE + " = '" + SETTING_TYPE_CMS_VERSION_BEFORE_UPGRADE + "'";
	
	protected static final String SYSTEM_PROPERTY_NAME_TMP_DIR = "java.io.tmpdir";
	protected static final String FILE_NAME_CMS_VERSION_BEFORE_UPGRADE = "cmsversionbeforeupgrade.txt";
	
	protected String[] argsArray;
	
	/**
	 * Creates the upgrade manager with the JDBC connection parameters of the current CMS instance.
	 * 
	 * @param argsArray JDBC connection parameters
	 */
	public UpgradeManager(String[] argsArray) {
		this.argsArray = argsArray;
	}
	
	/**
	 * Main controllable function which forms the entry point called by the install / upgrade script.
	 * 
	 * Has a def return type void. Therefore the requested value is placed in a file
	 * in the JVM temporary directory. 
	 * 
	 * This temporary file is read by the calling shell script.
	 *  
	 * The input arguments are passed on to DBUtils to open the database connection.
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		
		logger.info("In UpgradeManager.main()...");
		
		/**
		 * Pass the JDBC parameters. 
		 */
		UpgradeManager upgradeManager = new UpgradeManager(args);
		
		String versionBefore = upgradeManager.getCMSVersionBeforeUpgrade();
		logger.info("CMS Version Before Upgrade = " + versionBefore);
				
		/**
		 * Place the output parameter in a well known temporary file location
		 * so that the shell script can read it.
		 */
		String tmpDir = System.getProperty(SYSTEM_PROPERTY_NAME_TMP_DIR);
		// The file has a fixed name in the JVM temp directory so the calling shell script can find
		// it without being passed a path. A later run writes to the same file again.
		File tmpFile = new File(tmpDir, FILE_NAME_CMS_VERSION_BEFORE_UPGRADE);
		// When no version is recorded, versionBefore is null and is passed here as it is. What
		// ends up in the file then depends on UpgradeUtils.
		UpgradeUtils.writeStringToFile(tmpFile, versionBefore);

	}
	
	/**
	 * Gets the CMS version recorded before upgrade from the settings table.
	 * 
	 * @return the CMS version before upgrade, or null if none is recorded
	 */
	public String getCMSVersionBeforeUpgrade() throws Exception {
		String versionBefore = null;
		
		/**
		 * Get the old version from DB
		 */
		versionBefore = getCMSVersionBeforeUpgradeFromDB();
				
		return versionBefore;
	}
	
	/**
	 * Runs a query on the system settings table to read the CMS version before upgrade.
	 * 
	 * If it is not found we return null
	 * 
	 * If it is found we return the trimmed value associated with the key.
	 * 
	 * @return the CMS version before upgrade, or null if not found
	 * @throws Exception
	 */
	protected String getCMSVersionBeforeUpgradeFromDB() throws Exception {
		// Stays null when the query returns no row or the column is SQL NULL, and the caller sees
		// both cases the same way.
		String versionBefore = null;
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
		
			conn = DBUtils.getDBConnection(argsArray);
			
			stmt = conn.createStatement();
			
			//read the stored version setting
			String selectSQL = SQL_SELECT_VERSION_BEFORE_UPGRADE;
			logger.info("selectSQL = " + selectSQL);
			
			//execute select SQL
			rs = stmt.executeQuery(selectSQL);
			
			if (rs.next()) {
				versionBefore = rs.getString(COLUMN_NAME_SETTING_VALUE);
				// The stored value is trimmed so padding in the column does not reach the file the
				// shell script reads.
				if (versionBefore != null) versionBefore = versionBefore.trim();
			}
		}
		catch (Exception e) {
			logger.error("Exception occurred while getting CMS version before upgrade.", e);
			// The exception is logged and then rethrown, so main ends with it and no version file
			// is written.
			throw e;
		}
		finally {
			// Each close has its own try block, so a failure closing the ResultSet or statement
			// does not stop the connection from being closed.
			try {
				if (rs != null) rs.close();
			}
			catch (Exception e1) {
				logger.error("Exception occurred while closing database ResultSet after getting CMS version before upgrade.", e1);
			}
			try {
				if (stmt != null) stmt.close();
			}
			catch (Exception e1) {
				logger.error("Exception occurred while closing database statement after getting CMS version before upgrade.", e1);
			}
			try {
				if (conn != null) conn.close();
			}
			catch (Exception e1) {
				logger.error("Exception occurred while closing database connection after getting CMS version before upgrade.", e1);
			}
		}
		
		return versionBefore;
	}
	

}
