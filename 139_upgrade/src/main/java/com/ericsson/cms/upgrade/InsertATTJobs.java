/*
 * Command-line upgrade step that, over one Oracle JDBC connection, deletes every row from nine
 * scheduler tables in the WFS schema and then inserts two daily jobs tied to title-purge
 * templates. main builds an instance and calls insertATTJobs(String[]). That method opens the
 * connection through getConnection and logs the current SCH_JOB count. It then turns off
 * auto-commit and calls deleteATTJobs(Connection) and insertATTJobs(Connection), so the wipe and
 * both inserts are committed or rolled back together. insertATTJob writes one job across nine
 * tables, feeding ids returned by its first two inserts into the rest, and deleteATTJobs(String[])
 * runs the wipe alone in its own transaction.
 */
package com.ericsson.cms.upgrade;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.apache.log4j.Logger;

/**
 * A command-line program which replaces the Job Scheduler jobs with jobs
 * that remove expired titles.
 */
public class InsertATTJobs
{
	/** Log instance for this class */
	protected static final Logger logger = Logger.getLogger(InsertATTJobs.class);

	/** The program short name */
	protected static final String PROGRAM_SHORT_NAME = "insertattjobs";
	/** The program version number */
	protected static final String PROGRAM_VERSION_NUMBER = "1.0";

	/** Default user/schema */
	protected static final String DEFAULT_USERNAME = "wfs";
	/** Default password */
	protected static final String DEFAULT_PASSWORD = "<DB_PASSWORD>";
	/** Default SID */
	protected static final String DEFAULT_SID = "ttv";
	/** Default hostname of database */
	protected static final String DEFAULT_HOSTNAME = "10.116.49.212";

	/** JDBC Driver to use */
	protected static final String JDBC_DRIVER_CLASS = "oracle.jdbc.driver.OracleDriver";

	/** Query to count the number of jobs */
	protected static final String SQL_COUNT_JOBS = "SELECT count(*) from WFS.SCH_JOB";
	
	/**
	 * Program entry point
	 * 
	 * @param args command line arguments
	 */
	public static void main(String[] args) throws Exception 
	{
		logger.info("In " + InsertATTJobs.class.getSimpleName() + ".main()...");
		
		InsertATTJobs insertATTJobs = new InsertATTJobs();
		// Any exception is rethrown out of insertATTJobs and then out of main, so a failed run
		// ends the program with that exception after its rollback has been attempted.
		insertATTJobs.insertATTJobs(args);
	}
	
	/**
	 * Opens a new thin-driver connection built from the DEFAULT_ constants; each call returns a
	 * fresh connection that the caller owns and must close.
	 */
	protected Connection getConnection(String[] args) throws Exception
	{
		Connection conn = null;

		String host     = DEFAULT_HOSTNAME;
		String sid      = DEFAULT_SID;
		String userName = DEFAULT_USERNAME;
		String password = DEFAULT_PASSWORD;
		// With the default SID the URL ends in ":1521:ttv", port 1521 being fixed here rather than
		// taken from a constant.
		String jdbcURL = "jdbc:oracle:thin:@" + host + ":1521:" + sid;
		// Loading the driver class by name registers it with DriverManager so the following call
		// can find a driver for the jdbc:oracle:thin URL.
		Class.forName(JDBC_DRIVER_CLASS);
		conn = DriverManager.getConnection(jdbcURL, userName, password);
		
		return conn;
	}
	
	/**
	 * Obtains a database connection, deletes all existing scheduler jobs and
	 * inserts the new jobs, then closes the database connection when finished.
	 * 
	 * @param args command line arguments
	 */
	public void insertATTJobs(String[] args) throws Exception
	{
		Connection conn = null;
		Statement stmt = null;

		try {
			// Get connection to database
			
			conn = getConnection(args);

			// This statement serves only the count query; the delete and insert methods create
			// their own statements on the same connection.
			stmt = conn.createStatement();

			// Perform query
			
			ResultSet rs = stmt.executeQuery(SQL_COUNT_JOBS);
			// Stays 0 if the query returns no row; the count is only logged and does not decide
			// whether deletion runs.
			int jobsCount = 0;
			if (rs.next())
			{
				jobsCount = rs.getInt(1);
			}
			logger.info(jobsCount + " Scheduler Jobs found. They will be deleted.");
			
			// Auto-commit goes off only after the count, so the delete and both inserts that
			// follow share one transaction; a failure while inserting rolls back the delete as
			// well and leaves the old jobs in place.
			conn.setAutoCommit(false);
			
			deleteATTJobs(conn);
			
			// Resolves to the Connection overload, not this String[] method, because the argument
			// is a Connection.
			insertATTJobs(conn);

			// On an exception the catch block rolls back before the connection is closed, so this
			// commit is not reached.
			conn.commit();

			logger.info("Done inserting ACME jobs...");
		}
		catch (Exception e)
		{
			logger.error("Exception occurred while inserting ACME jobs", e);
			if (conn != null)
			{
				try
				{
					// Runs before the finally block closes the connection, undoing the uncommitted
					// delete and any rows already inserted.
					conn.rollback();
				}
				catch (SQLException re)
				{
					logger.error("Exception occurred while rolling back after insert jobs", re);
				}
			}
			// A failed rollback is only logged, so the exception rethrown here is always the
			// original one.
			throw e;
		}
		finally
		{
			// Attempt to close the statement
			
			try
			{
				if(stmt != null)
				{
					stmt.close();
				}
			}
			catch (SQLException e)
			{
				logger.error("Exception occurred while closing database statement after insert jobs", e);
			}

			// Attempt to close the database connection
			
			try
			{
				// Closing in finally releases the connection on success and failure alike; close
				// errors are logged and swallowed so they cannot replace an exception already on
				// its way out.
				if (conn != null)
				{
					conn.close();
				}
			}
			catch (SQLException e)
			{
				logger.error("Exception occurred while closing database connection after insert jobs", e);
			}
		}
	}
	
	/**
	 * Inserts the two jobs in order on the caller's connection and transaction and commits nothing
	 * itself. The last argument becomes the first rule parameter, so the master-title job gets 31
	 * and the other job 30.
	 */
	public void insertATTJobs(Connection conn) throws SQLException
	{
		logger.info("Inserting first job...");
		insertATTJob(conn, "Remove Old Master Titles", "Purge Master Titles", 31);
		logger.info("Done inserting first job...");

		logger.info("Inserting second job...");
		insertATTJob(conn, "Remove Files from Old Titles", "Purge National Titles", 30);
		logger.info("Done inserting second job...");
	}
	
	/**
	 * Writes one scheduled job: an SCH_RULE row and an SCH_JOB row whose generated ids link
	 * everything else, four QRTZ_ rows keyed by the job id, four rule parameters and two SCH_WOJOB
	 * rows naming the template. The order matters because later inserts embed ruleId and jobId
	 * taken from earlier ones.
	 */
	public void insertATTJob(Connection conn, String jobName, String templateName, int numDaysAfter) throws SQLException
	{
		logger.info("Inserting job, jobName = " + jobName + ", templateName = " + templateName);

		int ruleId = 0;
		// The anonymous PL/SQL block is what lets RETURNING INTO hand the new ID back through a
		// JDBC out parameter. STARTDATE is tomorrow's date formatted as DD-MON-YYYY with "
		// 02.00.00.000000000 AM" appended and parsed back, giving 02:00 tomorrow on the database
		// clock.
		String insertSQL = "begin insert into WFS.SCH_RULE (RULETYPEID,STARTDATE,ENDDATE) values (3,to_timestamp(to_char(sysdate + interval '1' day, 'DD-MON-YYYY') || ' 02.00.00.000000000 AM','DD-MON-YYYY HH.MI.SS.FF AM'),null) returning ID_ INTO ?; END;";
		logger.info("insertSQL = " + insertSQL);

		CallableStatement cs = conn.prepareCall(insertSQL);
		cs.registerOutParameter(1, Types.NUMERIC);
		cs.execute();

		// getInt yields 0 for SQL NULL, so 0 here means no id came back.
		ruleId = cs.getInt(1);
		logger.info("SCH_RULE record inserted. Got ruleId = " + ruleId);

		// Returning instead of throwing leaves the caller to go on with the next job and to commit
		// whatever this call already inserted.
		if (ruleId == 0)
		{
			logger.error("Failed to insert job because SCH_RULE record could not be inserted. Returning without inserting...");
			return;
		}
		
		int jobId = 0;
		// ruleId is concatenated into the text while the job name is bound as parameter 1, which
		// makes the out parameter for the new ID number 2.
		insertSQL = "begin insert into WFS.SCH_JOB "
			+ "(NAME,RULEID,ASSOCIATED_ENTITY_TYPE,ASSOCIATION_DESCRIPTION,CALLBACK_CLASS,ACTIVE) "
			+ "values "
			+ "(?," + ruleId + ",'SELF','SELF','com.ericsson.cms.scheduler.WOSchedulerCallback',1) "
			+ "returning ID INTO ?; END;";
		logger.info("insertSQL = " + insertSQL);

		cs = conn.prepareCall(insertSQL);
		cs.setString(1, jobName);
		cs.registerOutParameter(2, Types.NUMERIC);
		cs.execute();

		jobId = cs.getInt(2);
		logger.info("SCH_JOB record inserted. Got jobId = " + jobId);

		if (jobId == 0)
		{
			logger.error("Failed to insert job because SCH_JOB record could not be inserted. Returning without inserting...");
			return;
		}
		
		// One plain statement serves every concatenated insert that follows.
		Statement updateStmt = conn.createStatement();
		int updateCount = -1;
		
		// The QRTZ_ job name is the SCH_JOB id as text and the trigger name adds a TRIGGER_
		// prefix, so jobId 42 gives "42" and "TRIGGER_42", both in group CMS; these names join the
		// four QRTZ_ rows.
		String qrtzJobName = String.valueOf(jobId);
		insertSQL = "insert into WFS.QRTZ_JOB_DETAILS (JOB_NAME,JOB_GROUP,DESCRIPTION,JOB_CLASS_NAME,IS_DURABLE,IS_VOLATILE,IS_STATEFUL,REQUESTS_RECOVERY) values ('"
			+ qrtzJobName + "','CMS',null,'com.ericsson.cms.scheduler.quartz.QuartzCallback','1','1','0','1')";
		logger.info("updateSQL = " + insertSQL);
		updateCount = updateStmt.executeUpdate(insertSQL);
		logger.info(updateCount + " QRTZ_JOB_DETAILS records inserted.");

		// Next fire time and start time are 02:00 AM tomorrow, in milliseconds since the epoch
		String qrtzTriggerName = "TRIGGER_" + qrtzJobName;
		// Each subquery takes tomorrow's date at 02:00:00 AM with the database server's offset,
		// subtracts 1970-01-01 UTC, and sums days*86400 + hours*3600 + minutes*60 + seconds before
		// multiplying by 1000. For example, an interval of 1 day 2 hours gives 93600 seconds, so
		// 93600000. The same expression fills NEXT_FIRE_TIME and START_TIME, and TRIGGER_TYPE
		// SIMPLE matches the QRTZ_SIMPLE_TRIGGERS row inserted next.
		insertSQL = "insert into WFS.QRTZ_TRIGGERS "
			+ "(TRIGGER_NAME,TRIGGER_GROUP,JOB_NAME,JOB_GROUP,IS_VOLATILE,DESCRIPTION,NEXT_FIRE_TIME,PREV_FIRE_TIME,PRIORITY,TRIGGER_STATE,TRIGGER_TYPE,START_TIME,END_TIME,CALENDAR_NAME,MISFIRE_INSTR) "
			+ "values "
			+ "('" + qrtzTriggerName + "','CMS','" + qrtzJobName + "','CMS','1',null,\n"
			+ "\t(select (extract(day from (to_timestamp_tz(to_char(systimestamp + interval '1' day, 'DD-MON-YYYY \"02:00:00 AM\" TZH:TZM'), 'DD-MON-YYYY HH.MI.SS AM TZH:TZM') - to_timestamp_tz('01-JAN-1970 UTC','DD-MON-YYYY TZR'))) * 24 * 60 * 60\n"
			+ "     + extract(hour from (to_timestamp_tz(to_char(systimestamp + interval '1' day, 'DD-MON-YYYY \"02:00:00 AM\" TZH:TZM'), 'DD-MON-YYYY HH.MI.SS AM TZH:TZM') - to_timestamp_tz('01-JAN-1970 UTC','DD-MON-YYYY TZR'))) *60*60\n"
			+ "     + extract(minute from (to_timestamp_tz(to_char(systimestamp + interval '1' day, 'DD-MON-YYYY \"02:00:00 AM\" TZH:TZM'), 'DD-MON-YYYY HH.MI.SS AM TZH:TZM') - to_timestamp_tz('01-JAN-1970 UTC','DD-MON-YYYY TZR'))) *60\n"
			+ "     + extract(second from (to_timestamp_tz(to_char(systimestamp + interval '1' day, 'DD-MON-YYYY \"02:00:00 AM\" TZH:TZM'), 'DD-MON-YYYY HH.MI.SS AM TZH:TZM') - to_timestamp_tz('01-JAN-1970 UTC','DD-MON-YYYY TZR')))) * 1000 from dual),\n"
			+ "\t-1,5,'WAITING','SIMPLE',\n"
			+ "\t(select (extract(day from (to_timestamp_tz(to_char(systimestamp + interval '1' day, 'DD-MON-YYYY \"02:00:00 AM\" TZH:TZM'), 'DD-MON-YYYY HH.MI.SS AM TZH:TZM') - to_timestamp_tz('01-JAN-1970 UTC','DD-MON-YYYY TZR'))) * 24 * 60 * 60\n"
			+ "     + extract(hour from (to_timestamp_tz(to_char(systimestamp + interval '1' day, 'DD-MON-YYYY \"02:00:00 AM\" TZH:TZM'), 'DD-MON-YYYY HH.MI.SS AM TZH:TZM') - to_timestamp_tz('01-JAN-1970 UTC','DD-MON-YYYY TZR'))) *60*60\n"
			+ "     + extract(minute from (to_timestamp_tz(to_char(systimestamp + interval '1' day, 'DD-MON-YYYY \"02:00:00 AM\" TZH:TZM'), 'DD-MON-YYYY HH.MI.SS AM TZH:TZM') - to_timestamp_tz('01-JAN-1970 UTC','DD-MON-YYYY TZR'))) *60\n"
			+ "     + extract(second from (to_timestamp_tz(to_char(systimestamp + interval '1' day, 'DD-MON-YYYY \"02:00:00 AM\" TZH:TZM'), 'DD-MON-YYYY HH.MI.SS AM TZH:TZM') - to_timestamp_tz('01-JAN-1970 UTC','DD-MON-YYYY TZR')))) * 1000 from dual),\n"
			+ "\t0,null,4)";
		logger.info("updateSQL = " + insertSQL);
		updateCount = updateStmt.executeUpdate(insertSQL);
		logger.info(updateCount + " QRTZ_TRIGGERS records inserted.");
		
		// Repeat forever, once a day
		insertSQL = "insert into WFS.QRTZ_SIMPLE_TRIGGERS "
			+ "(TRIGGER_NAME,TRIGGER_GROUP,REPEAT_COUNT,REPEAT_INTERVAL,TIMES_TRIGGERED) "
			+ "values "
			+ "('" + qrtzTriggerName + "','CMS',-1,86400000,0)";
		// REPEAT_INTERVAL 86400000 is 24*60*60*1000 milliseconds, counted from the START_TIME set
		// above.
		logger.info("updateSQL = " + insertSQL);
		updateCount = updateStmt.executeUpdate(insertSQL);
		logger.info(updateCount + " QRTZ_SIMPLE_TRIGGERS records inserted.");
		
		// Attaches MissedTriggerListener to this trigger through the same trigger name and group.
		insertSQL = "insert into WFS.QRTZ_TRIGGER_LISTENERS "
			+ "(TRIGGER_NAME,TRIGGER_GROUP,TRIGGER_LISTENER) "
			+ "values "
			+ "('" + qrtzTriggerName + "','CMS','MissedTriggerListener')";
		logger.info("updateSQL = " + insertSQL);
		updateCount = updateStmt.executeUpdate(insertSQL);
		logger.info(updateCount + " QRTZ_TRIGGER_LISTENERS records inserted.");
		
		// Four rule parameters follow with ORDER_ 1 to 4: the day count, "after", a title-metadata
		// field path and "2:00 am". For the first job that is "31", "after", the path, "2:00 am".
		// The day count is stored as a quoted string.
		insertSQL = "insert into WFS.SCH_RULEPARAMETER (RULEID,VALUE,ORDER_) values (" + ruleId + ",'" + numDaysAfter + "',1)";
		logger.info("updateSQL = " + insertSQL);
		updateCount = updateStmt.executeUpdate(insertSQL);
		logger.info(updateCount + " SCH_RULEPARAMETER records inserted.");
		
		insertSQL = "insert into WFS.SCH_RULEPARAMETER (RULEID,VALUE,ORDER_) values (" + ruleId + ",'after',2)";
		logger.info("updateSQL = " + insertSQL);
		updateCount = updateStmt.executeUpdate(insertSQL);
		logger.info(updateCount + " SCH_RULEPARAMETER records inserted.");
		
		insertSQL = "insert into WFS.SCH_RULEPARAMETER (RULEID,VALUE,ORDER_) values (" + ruleId + ",'$Title Metadata.PACKAGE.TITLE./Fields/Rights/LicensingWindowEnd',3)";
		logger.info("updateSQL = " + insertSQL);
		updateCount = updateStmt.executeUpdate(insertSQL);
		logger.info(updateCount + " SCH_RULEPARAMETER records inserted.");
		
		insertSQL = "insert into WFS.SCH_RULEPARAMETER (RULEID,VALUE,ORDER_) values (" + ruleId + ",'2:00 am',4)";
		logger.info("updateSQL = " + insertSQL);
		updateCount = updateStmt.executeUpdate(insertSQL);
		logger.info(updateCount + " SCH_RULEPARAMETER records inserted.");
		
		// The template name is bound through a prepared statement while jobId is concatenated;
		// "_rules" goes into the PRIORITY column exactly as written.
		insertSQL = "insert into WFS.SCH_WOJOB "
			+ "(JOBID,TEMPLATENAME,PRIORITY) "
			+ "values "
			+ "(" + jobId + ",?,'_rules')";
		logger.info("updateSQL = " + insertSQL);
		PreparedStatement woJobStmt = conn.prepareStatement(insertSQL);
		woJobStmt.setString(1, templateName);
		updateCount = woJobStmt.executeUpdate();
		// Only this prepared statement is closed here; the shared plain statement still runs the
		// remaining insert.
		woJobStmt.close();
		logger.info(updateCount + " SCH_WOJOB records inserted.");
		
		// Maps the job's titleId parameter to the value "_autoMapped" under the same job id.
		insertSQL = "insert into WFS.SCH_WOJOB_MAPPARAMS (WOJOBID,NAME,VALUE) values (" + jobId + ",'titleId','_autoMapped')";
		logger.info("updateSQL = " + insertSQL);
		updateCount = updateStmt.executeUpdate(insertSQL);
		logger.info(updateCount + " SCH_WOJOB_MAPPARAMS records inserted.");
		
		logger.info("Done Inserting job, jobName = " + jobName + ", templateName = " + templateName);
	}
	
	/**
	 * Runs the wipe alone in its own transaction, with the same rollback, rethrow and close
	 * handling as insertATTJobs(String[]), and inserts nothing.
	 */
	public void deleteATTJobs(String[] args) throws Exception
	{
		Connection conn = null;
		Statement stmt = null;

		try {
			// Get connection to database
			
			conn = getConnection(args);

			logger.info("Deleting ACME Jobs created previously...");

			conn.setAutoCommit(false);
			
			deleteATTJobs(conn);
			
			conn.commit();
			
			logger.info("Done deleting ACME Jobs");
		}
		catch (Exception e)
		{
			logger.error("Exception occurred while deleting ACME jobs", e);
			if (conn != null)
			{
				try
				{
					conn.rollback();
				}
				catch (SQLException re)
				{
					logger.error("Exception occurred while rolling back after delete jobs", re);
				}
			}
			throw e;
		}
		finally
		{
			// Attempt to close the statement
			
			try
			{
				if(stmt != null)
				{
					stmt.close();
				}
			}
			catch (SQLException e)
			{
				logger.error("Exception occurred while closing database statement after delete jobs", e);
			}

			// Attempt to close the database connection
			
			try
			{
				if (conn != null)
				{
					conn.close();
				}
			}
			catch (SQLException e)
			{
				logger.error("Exception occurred while closing database connection after delete jobs", e);
			}
		}
	}
	
	/**
	 * Deletes every row, with no WHERE clause, from nine tables through one statement and commits
	 * nothing itself. Tables whose rows carry another table's id (RULEID, JOBID, WOJOBID,
	 * TRIGGER_NAME) are emptied before the tables they refer to: SCH_ tables first, then the QRTZ_
	 * tables from trigger listeners down to job details.
	 */
	public void deleteATTJobs(Connection conn) throws SQLException
	{
		Statement deleteStmt = conn.createStatement();
		// Each executeUpdate overwrites this with the row count of the delete just run, which is 0
		// when a table was already empty.
		int deleteCount = -1;
		
		String deleteSQL = "delete from WFS.SCH_RULEPARAMETER";
		logger.info("deleteSQL = " + deleteSQL);
		deleteCount = deleteStmt.executeUpdate(deleteSQL);
		logger.info(deleteCount + " SCH_RULEPARAMETER records deleted.");
		
		deleteSQL = "delete from WFS.SCH_WOJOB_MAPPARAMS";
		logger.info("deleteSQL = " + deleteSQL);
		deleteCount = deleteStmt.executeUpdate(deleteSQL);
		logger.info(deleteCount + " SCH_WOJOB_MAPPARAMS records deleted.");
		
		deleteSQL = "delete from WFS.SCH_WOJOB";
		logger.info("deleteSQL = " + deleteSQL);
		deleteCount = deleteStmt.executeUpdate(deleteSQL);
		logger.info(deleteCount + " SCH_WOJOB records deleted.");
		
		deleteSQL = "delete from WFS.SCH_JOB";
		logger.info("deleteSQL = " + deleteSQL);
		deleteCount = deleteStmt.executeUpdate(deleteSQL);
		logger.info(deleteCount + " SCH_JOB records deleted.");
		
		deleteSQL = "delete from WFS.SCH_RULE";
		logger.info("deleteSQL = " + deleteSQL);
		deleteCount = deleteStmt.executeUpdate(deleteSQL);
		logger.info(deleteCount + " SCH_RULE records deleted.");

		deleteSQL = "delete from WFS.QRTZ_TRIGGER_LISTENERS";
		logger.info("deleteSQL = " + deleteSQL);
		deleteCount = deleteStmt.executeUpdate(deleteSQL);
		logger.info(deleteCount + " QRTZ_TRIGGER_LISTENERS records deleted.");

		deleteSQL = "delete from WFS.QRTZ_SIMPLE_TRIGGERS";
		logger.info("deleteSQL = " + deleteSQL);
		deleteCount = deleteStmt.executeUpdate(deleteSQL);
		logger.info(deleteCount + " QRTZ_SIMPLE_TRIGGERS records deleted.");

		deleteSQL = "delete from WFS.QRTZ_TRIGGERS";
		logger.info("deleteSQL = " + deleteSQL);
		deleteCount = deleteStmt.executeUpdate(deleteSQL);
		logger.info(deleteCount + " QRTZ_TRIGGERS records deleted.");

		deleteSQL = "delete from WFS.QRTZ_JOB_DETAILS";
		logger.info("deleteSQL = " + deleteSQL);
		deleteCount = deleteStmt.executeUpdate(deleteSQL);
		logger.info(deleteCount + " QRTZ_JOB_DETAILS records deleted.");
	}
}
