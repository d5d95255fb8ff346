/*
 * Writes each test case result as one row of the test_result table, opening a connection looked up
 * through JNDI on every call and closing it afterwards. The run id and tester name set beforehand
 * fill the first two columns and stay null if never set. Insert failures are rethrown unchecked;
 * close failures are only logged.
 */
package com.ericsson.cms.test;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DBTestResultLogger implements ITestResultLogger {
  private static final Logger logger = Logger.getLogger(DBTestResultLogger.class);

  private static final String DS_JNDI_URL = "java:/neptune/testerDS";

	private String testRunId;
	private String testerName;
	
	@Override
	public void logTestCaseResult(TestResult result) {

	  Connection c = null;
		PreparedStatement ps = null;

		try {
			final String sql = "insert into test_result (test_id, tester_name, testcase_name, status, error_message) values (?, ?, ?, ?, ?)";
		  c = getConnection();
			ps = c.prepareStatement(sql);
			
			ps.setString(1, testRunId);
			ps.setString(2, testerName);
			ps.setString(3, trim(result.getTestCaseName(), 200));
			// Stored as the enum ordinal, so SUCCESS is 0 and FAILURE 1, matching
			// TestStatus.valueOf(int).
			ps.setInt(4, result.getTestStatus().ordinal());
			ps.setString(5, trim(result.getErrorMsg(), 2000));
			
			ps.executeUpdate();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
		  try {
		    if (ps != null) {
		      ps.close();
		    }
		    if (c != null) {
		      c.close();
		    }
		  } catch (SQLException e) {
		    logger.warn("Exception while closing db statement and connection", e);
		  }
		}
	}
	
	
	/**
	 * Cuts to the column limit: a 250-character name with length 200 keeps its first 200
	 * characters, while null or shorter strings come back unchanged.
	 */
	private String trim(String str, int length) {
		if (str != null && str.length() > length) {
			return str.substring(0, length);
		} else {
			return str;
		}
	}

	@Override
	public void setTestRunId(String testRunId) {
		this.testRunId = testRunId;
	}

	@Override
	public void setTesterName(String testerName) {
		this.testerName = testerName;
	}


  private Connection getConnection() throws NamingException, SQLException {
    // Perform a JNDI lookup on the data source name
    DataSource ds = (DataSource) new InitialContext().lookup(DS_JNDI_URL);
    // Return a database connection
    return ds.getConnection();
  }
}
