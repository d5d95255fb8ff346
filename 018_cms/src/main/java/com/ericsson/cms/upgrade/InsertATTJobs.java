/*
 * Seeds two scheduled work-order jobs into the WFS scheduler tables, together with the Quartz rows
 * that fire them. insertATTJobs(String[]) opens a connection and logs the current job count. It
 * then clears Quartz rows in the "Workflow PMM Jobs" groups, switches auto-commit off and passes
 * each ATTJob from getATTJobs through a name-based existence check and a fixed chain of inserts.
 * It commits once at the end, or rolls back and rethrows on any exception. Each job's generated
 * SCH_RULE id and SCH_JOB id are threaded into every later row for that job. deleteAllJobs is a
 * separate entry point that empties all of these tables in one transaction.
 */
package com.ericsson.cms.upgrade;

import com.ericsson.cms.upgrade.utils.DBUtils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/*
 * Jobs to insert:
 * 1 - Remove Old Master Titles
      SCH_JOB table:
          ASSOCIATED_ENTITY_TYPE: SELF
	      ASSOCIATION_DESCRIPTION: SELF
	      CALLBACK_CLASS:  com.ericsson.cms.scheduler.WOSchedulerCallback
	      NAME: Remove Old Master Titles
	      Relative Date (days after) value: 31
	      Schedule Trigger Schedule Trigger: <relative date, currently supported relative date value=after>
	      WO Template: Purge Master Titles
	      WO Job Priority: NORMAL
 * 2 - Remove Files from Old Titles
      SCH_JOB table:
          ASSOCIATED_ENTITY_TYPE: SELF
	      ASSOCIATION_DESCRIPTION: SELF
	      CALLBACK_CLASS:  com.ericsson.cms.scheduler.WOSchedulerCallback
	      NAME: Remove Files from Old Titles
          Relative Date (day after) value: 30
          schedule Trigger Schedule Trigger: <relative date, currently supported relative date value=after>
          WO Template: Purge National Titles
          WO Job Priority: NORMAL
 *
 */

public
class InsertATTJobs{

	protected final static Logger logger = Logger.getLogger(InsertATTJobs.class);
	
	protected static final String PROGRAM_SHORT_NAME = "insertattjobs";
	protected static final String PROGRAM_VERSION_NUMBER = "1.0";
	
	/**
	 * Counts every SCH_JOB row; the result is only logged and does not affect what gets inserted.
	 */
	protected static final String SQL_COUNT_JOBS = "SELECT count(*) from WFS.SCH_JOB";
	
	/**
	 * The $jobName placeholder is replaced textually in doesJobExist after quote doubling, so a
	 * name such as O'Neil becomes where name = 'O''Neil'.
	 */
	protected static final String SQL_DOES_JOB_EXIST = "SELECT count(*) from WFS.SCH_JOB where name = '$jobName'";
	
	/**
	 * The trigger group and the job group hold the same text. The rows inserted below use the
	 * group 'CMS', so this cleanup never removes the jobs this class creates.
	 */
	protected static final String TRIGGER_GROUP_WORKFLOW_PMM_JOBS = "Workflow PMM Jobs";
	protected static final String JOB_GROUP_WORKFLOW_PMM_JOBS = "Workflow PMM Jobs";
	
	/**
	 * Any exception from the run propagates out of main after being logged and rolled back.
	 */
	public static
	void main(String[] args)
	throws Exception{
		logger.info("In InsertATTJobs.main()...");
		InsertATTJobs insertATTJobs = new InsertATTJobs();
		insertATTJobs.insertATTJobs(args);
	}

	/**
	 * The args are handed unchanged to DBUtils.getDBConnection. The connection and statement are
	 * closed in finally whatever the outcome, and close failures are only logged.
	 */
	public
	void insertATTJobs(
			String[] args)
	throws Exception{
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try{
			conn = DBUtils.getDBConnection(args);
			stmt = conn.createStatement();
			rs = stmt.executeQuery(SQL_COUNT_JOBS);
			int jobsCount = 0;
			// If no row comes back, jobsCount stays 0, which affects only the log message.
			if(rs != null && rs.next()){
				jobsCount = rs.getInt(1);
			}
			logger.info(jobsCount + " Scheduler Jobs found.");
			
			// These deletes run before auto-commit is turned off. Unless the connection was
			// already non-auto-commit, they are therefore not undone by the rollback below.
			deleteQuartzPMMJobs(conn, TRIGGER_GROUP_WORKFLOW_PMM_JOBS, JOB_GROUP_WORKFLOW_PMM_JOBS);
			
			// From here on, all inserts for all jobs form one transaction: either the commit keeps
			// every job, or the rollback in catch drops every job.
			conn.setAutoCommit(false);
			insertATTJobs(conn);
			conn.commit();
			logger.info("Done inserting ATT jobs...");
		}catch(Exception e){
			logger.error("Exception occurred while inserting ATT jobs", e);
			if(conn != null){
				try{
					conn.rollback();
				}catch(Exception e1){
					logger.error("Exception rolling back ATT jobs already inserted", e1);
				}
			}
			// The original exception is rethrown even when the rollback itself fails, so the
			// caller always sees the first error.
			throw(e);
		}finally{
			try{
				if(stmt != null){ stmt.close(); }
			}catch(Exception e){
				logger.error("Exception occurred while closing database statement after insert jobs", e);
			}
			try{
				if(conn != null){ conn.close(); }
			}catch(Exception e){
				logger.error("Exception occurred while closing database connection after insert jobs", e);
			}
		}
	}
	
	/**
	 * Builds a fresh list on each call. The job names here are the keys doesJobExist looks up, so
	 * renaming one would insert a second job next to the old one.
	 */
	public
	List<ATTJob> getATTJobs(){
		List<ATTJob> attJobs = new ArrayList<ATTJob>();
		
		ATTJob attJob1 = new ATTJob("Remove Old Master Titles", "Purge Master Titles", 31);
		attJobs.add(attJob1);
		
		ATTJob attJob2 = new ATTJob("Remove Files from Old Titles", "Purge National Titles", 30);
		attJobs.add(attJob2);
		
		return(attJobs);
	}
	
	public
	void insertATTJobs(
			Connection conn)
	throws SQLException{
		// A null connection is logged and skipped without throwing, so the caller's commit still
		// runs.
		if(conn != null){
			List<ATTJob> attJobs = getATTJobs();
			logger.info("Inserting ATT Jobs: " + attJobs);
			insertATTJobs(conn, attJobs);
		}else{
			logger.error("Got 'null' database connection. Cannot insert ATT Jobs...");
		}
	}
	
	public
	void insertATTJobs(
			Connection conn,
			List<ATTJob> attJobs)
	throws SQLException{
		// An SQLException from any job stops the loop, and the caller then rolls back the jobs
		// already inserted in this run.
		for(ATTJob attJob : attJobs){
			insertATTJob(conn, attJob);
		}
	}
	
	public
	void insertATTJob(
			Connection conn,
			ATTJob attJob)
	throws SQLException{
		// A null entry is logged and skipped, and the remaining entries are still processed.
		if(attJob != null){
			boolean doesJobExist = doesJobExist(conn, attJob);
			String jobName = attJob.getJobName();
			String templateName = attJob.getTemplateName();
			int numDaysAfter = attJob.getNumDaysAfter();
			// A job is inserted only when no row has its name;
			// doesJobExist reports true for a count of one or more.
			if(!doesJobExist){
				insertATTJob(conn, jobName, templateName, numDaysAfter);
			}else{
				logger.info("Job: " + jobName + " already exists. No need to Insert...");
			}
		}else{
			logger.error("Got 'null' ATTJob. Cannot insert...");
		}
	}
	
	/**
	 * Inserts one job in dependency order. SCH_RULE comes first because its id goes into
	 * SCH_JOB.RULEID and SCH_RULEPARAMETER. SCH_JOB comes next because its id names the Quartz job
	 * and keys SCH_WOJOB and SCH_WOJOB_MAPPARAMS. The Quartz rows follow, and the rule parameters
	 * and work-order rows come last.
	 */
	public
	void insertATTJob(
			Connection conn,
			String jobName,
			String templateName,
			int numDaysAfter)
	throws SQLException{
		logger.info("Inserting job, jobName = " + jobName + ", templateName = " + templateName);
		
		// Insert SCH_RULE - SCH_RULE.ID
		int ruleId = 0;
		// STARTDATE is 2:00 AM of the day after the run. The next day's date is formatted as
		// DD-MON-YYYY, the fixed time is appended, and the string is parsed back into a timestamp.
		String insertSQL = 
			"begin insert into WFS.SCH_RULE (RULETYPEID,STARTDATE,ENDDATE) values (3,to_timestamp(to_char(sysdate + interval '1' day, 'DD-MON-YYYY') || ' 02.00.00.000000000 AM','DD-MON-YYYY HH.MI.SS.FF AM'),null) returning ID_ INTO ?; END;";
		logger.info("insertSQL = " + insertSQL);
		// The anonymous block's RETURNING INTO fills bind 1, which is how the generated ID_
		// reaches Java without a second query.
		CallableStatement cs = conn.prepareCall(insertSQL);
		try{
		cs.registerOutParameter(1, java.sql.Types.NUMERIC); 
		cs.execute();
		// JDBC getInt yields 0 for an SQL NULL, so a missing returned id shows up as 0 and is
		// caught by the check below.
		ruleId = cs.getInt(1);
		}finally{
			cs.close();
		}
		logger.info("SCH_RULE record inserted. Got ruleId = " + ruleId);
		
		// Returns without throwing, so the loop moves on to the next job and the caller still
		// commits.
		if(ruleId == 0){
			logger.error("Failed to insert job because SCH_RULE record could not be inserted. Returning without inserting...");
			return;
		}
		
		// Insert SCH_JOB - SCH_JOB.ID
		int jobId = 0;
		// The job name is quote-doubled for the literal. The new row points at the rule just
		// created and is stored active (1).
		insertSQL = 
			"begin insert into WFS.SCH_JOB (NAME,RULEID,ASSOCIATED_ENTITY_TYPE,ASSOCIATION_DESCRIPTION,CALLBACK_CLASS,ACTIVE) values ('" + escapeSqlLiteral(jobName) + "'," + ruleId + ",'SELF','SELF','com.ericsson.cms.scheduler.WOSchedulerCallback',1) returning ID INTO ?; END;";
		logger.info("insertSQL = " + insertSQL);
		cs = conn.prepareCall(insertSQL);
		try{
		cs.registerOutParameter(1, java.sql.Types.NUMERIC); 
		cs.execute();
		jobId = cs.getInt(1);
		}finally{
			cs.close();
		}
		logger.info("SCH_JOB record inserted. Got jobId = " + jobId);
		
		// As with the rule, returning here does not throw, so the rows already written for this
		// job stay in the transaction.
		if(jobId == 0){
			logger.error("Failed to insert job because SCH_JOB record could not be inserted. Returning without inserting...");
			return;
		}

		int updateCount = 0;
		
		Statement updateStmt = conn.createStatement();
		try{
		
		// The numeric SCH_JOB id doubles as the Quartz job name. For example, jobId 42 gives job
		// name "42".
		String qrtzJobName = String.valueOf(jobId);

		// Insert QRTZ_JOB_DETAILS
		insertSQL = 
			"insert into WFS.QRTZ_JOB_DETAILS (JOB_NAME,JOB_GROUP,DESCRIPTION,JOB_CLASS_NAME,IS_DURABLE,IS_VOLATILE,IS_STATEFUL,REQUESTS_RECOVERY) values ('" + qrtzJobName + "','CMS',null,'com.ericsson.cms.scheduler.quartz.QuartzCallback','1','1','0','1')";
		// The job-details row is written before the trigger row that refers to it by JOB_NAME and
		// JOB_GROUP 'CMS'.
		logger.info("insertSQL = " + insertSQL);
		updateCount = updateStmt.executeUpdate(insertSQL);
		logger.info(updateCount + " QRTZ_JOB_DETAILS records inserted.");
		
		
		// For jobId 42 the trigger is named "TRIGGER_42". The same name keys the simple-trigger
		// and listener rows below.
		String qrtzTriggerName = "TRIGGER_" + qrtzJobName;

		// Insert QRTZ_TRIGGERS
		insertSQL = 
			"insert into WFS.QRTZ_TRIGGERS (TRIGGER_NAME,TRIGGER_GROUP,JOB_NAME,JOB_GROUP,IS_VOLATILE,DESCRIPTION,NEXT_FIRE_TIME,PREV_FIRE_TIME,PRIORITY,TRIGGER_STATE,TRIGGER_TYPE,START_TIME,END_TIME,CALENDAR_NAME,MISFIRE_INSTR) values ('"
			+ qrtzTriggerName + "','CMS','" + qrtzJobName + "','CMS','1',null,\n"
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
		// NEXT_FIRE_TIME and START_TIME are the same value: tomorrow at 02:00 AM in the session
		// offset, as milliseconds since 1970-01-01 UTC. Each subselect takes the interval from the
		// epoch and adds days*86400 + hours*3600 + minutes*60 + seconds, then multiplies by 1000.
		// For example, 1 day 2 h 0 m 0 s gives (86400 + 7200) * 1000 = 93600000.
		logger.info("insertSQL = " + insertSQL);
		updateCount = updateStmt.executeUpdate(insertSQL);
		logger.info(updateCount + " QRTZ_TRIGGERS records inserted.");
		
		// Insert QRTZ_SIMPLE_TRIGGERS
		insertSQL = 
			"insert into WFS.QRTZ_SIMPLE_TRIGGERS (TRIGGER_NAME,TRIGGER_GROUP,REPEAT_COUNT,REPEAT_INTERVAL,TIMES_TRIGGERED) values ('"
			+ qrtzTriggerName + "','CMS',-1,86400000,0)";
		// The repeat interval is 86400000 ms, that is 24*60*60*1000, or one day. A repeat count of
		// -1 is Quartz's value for repeating without end, so the trigger fires daily from its
		// start time.
		logger.info("insertSQL = " + insertSQL);
		updateCount = updateStmt.executeUpdate(insertSQL);
		logger.info(updateCount + " QRTZ_SIMPLE_TRIGGERS records inserted.");
		
		// Insert QRTZ_TRIGGER_LISTENERS
		insertSQL = 
			"insert into WFS.QRTZ_TRIGGER_LISTENERS (TRIGGER_NAME,TRIGGER_GROUP,TRIGGER_LISTENER) values ('" + qrtzTriggerName + "','CMS','MissedTriggerListener')";
		// Attaches the listener named MissedTriggerListener to this trigger in the 'CMS' group.
		logger.info("insertSQL = " + insertSQL);
		updateCount = updateStmt.executeUpdate(insertSQL);
		logger.info(updateCount + " QRTZ_TRIGGER_LISTENERS records inserted.");

		// Insert SCH_RULEPARAMETER - set days after value, 'after', Schedule Date field name and Schedule Time
		insertSQL = 
			"insert into WFS.SCH_RULEPARAMETER (RULEID,VALUE,ORDER_) values (" + ruleId + ",'" + numDaysAfter + "',1)";
		// The four rule parameters are ordered by ORDER_ 1 to 4: the day count, the word 'after',
		// the metadata field path the days are counted from, and the time of day. For the first
		// job they are '31', 'after', the LicensingWindowEnd path and '2:00 am'. The day count is
		// stored as a quoted string.
		logger.info("insertSQL = " + insertSQL);
		updateCount = updateStmt.executeUpdate(insertSQL);
		logger.info(updateCount + " SCH_RULEPARAMETER records inserted.");
		
		insertSQL = 
			"insert into WFS.SCH_RULEPARAMETER (RULEID,VALUE,ORDER_) values (" + ruleId + ",'after',2)";
		logger.info("insertSQL = " + insertSQL);
		updateCount = updateStmt.executeUpdate(insertSQL);
		logger.info(updateCount + " SCH_RULEPARAMETER records inserted.");
		
		insertSQL = 
			"insert into WFS.SCH_RULEPARAMETER (RULEID,VALUE,ORDER_) values (" + ruleId + ",'$Title Metadata.PACKAGE.TITLE./Fields/Rights/LicensingWindowEnd',3)";
		logger.info("insertSQL = " + insertSQL);
		updateCount = updateStmt.executeUpdate(insertSQL);
		logger.info(updateCount + " SCH_RULEPARAMETER records inserted.");

		insertSQL = 
			"insert into WFS.SCH_RULEPARAMETER (RULEID,VALUE,ORDER_) values (" + ruleId + ",'2:00 am',4)";
		logger.info("insertSQL = " + insertSQL);
		updateCount = updateStmt.executeUpdate(insertSQL);
		logger.info(updateCount + " SCH_RULEPARAMETER records inserted.");
		
		// Insert SCH_WOJOB - set name of template
		insertSQL = 
			"insert into WFS.SCH_WOJOB (JOBID,TEMPLATENAME,PRIORITY) values (" + jobId + ",'" + escapeSqlLiteral(templateName) + "','NORMAL')";
		// Links the work-order template to the job id with priority NORMAL; the template name is
		// quote-doubled like the job name.
		logger.info("insertSQL = " + insertSQL);
		updateCount = updateStmt.executeUpdate(insertSQL);
		logger.info(updateCount + " SCH_WOJOB records inserted.");
		
		// Insert SCH_WOJOB_MAPPARAMS
		insertSQL = 
			"insert into WFS.SCH_WOJOB_MAPPARAMS (WOJOBID,NAME,VALUE) values (" + jobId + ",'titleId','_autoMapped')";
		// Adds one map parameter, titleId, with the value _autoMapped, for the job's work order.
		logger.info("insertSQL = " + insertSQL);
		updateCount = updateStmt.executeUpdate(insertSQL);
		logger.info(updateCount + " SCH_WOJOB_MAPPARAMS records inserted.");
		
		}finally{
			// The shared statement is closed even when one of the inserts throws, and the
			// exception still propagates.
			updateStmt.close();
		}
		logger.info("Done Inserting job, jobName = " + jobName + ", templateName = " + templateName);
	}
	
	/**
	 * Returns true only when a conn and attJob are both given and the count query finds one or
	 * more rows with that exact name.
	 */
	public
	boolean doesJobExist(
			Connection conn,
			ATTJob attJob)
	throws SQLException{
		boolean doesJobExist = false;
		if(conn != null){
			if(attJob != null){
				String jobName = attJob.getJobName();
				Statement stmt = conn.createStatement();
				try{
					// The job name is quote-doubled before it replaces the placeholder, so a name
					// containing an apostrophe still forms a valid literal.
					String querySQL = SQL_DOES_JOB_EXIST.replace("$jobName", escapeSqlLiteral(jobName));
					ResultSet rs = stmt.executeQuery(querySQL);
					int jobsCount = 0;
					// A count above one is logged and also returns true, so no further job with
					// the same name is inserted.
					if(rs.next()){
						jobsCount = rs.getInt(1);
						if(jobsCount >= 1){
							doesJobExist = true;
						}
						if(jobsCount > 1){
							logger.error(jobsCount + " jobs found in db for jobName: " + jobName);
						}
					}
				}finally{
					stmt.close();
				}
			}
		}else{
			// With a null connection the method logs and returns false; with a null attJob it
			// returns false silently.
			logger.error("Got 'null' database connection. Cannot check existence of job: " + attJob);
		}
		return(doesJobExist);
	}
	
	/**
	 * Another entry point, separate from insertATTJobs, that wipes every scheduler and Quartz row
	 * in a single transaction and rolls back and rethrows on failure.
	 */
	public void deleteAllJobs(String[] args)
	throws Exception{
		Connection conn = null;
		Statement stmt = null;
		try{
			conn = DBUtils.getDBConnection(args);
			logger.info("Deleting All Jobs created previously...");
			// All nine deletes commit together or not at all.
			conn.setAutoCommit(false);
			deleteAllJobs(conn);
			conn.commit();
			logger.info("Done deleting ATT Jobs");
		}catch(Exception e){
			logger.error("Exception occurred while deleting ATT jobs", e);
			// As on the insert path, the open work is rolled back before rethrowing.
			if(conn != null){
				try{
					conn.rollback();
				}catch(Exception e1){
					logger.error("Exception rolling back ATT jobs already deleted", e1);
				}
			}
			throw(e);
		}finally{
			try{
				if(stmt != null){ stmt.close(); }
			}catch(SQLException e){
				logger.error("Exception occurred while closing database statement after delete jobs", e);
			}
			try{
				if(conn != null){ conn.close(); }
			}catch(SQLException e){
				logger.error("Exception occurred while closing database connection after delete all jobs", e);
			}
		}
	}
	
	/**
	 * Deletes the Quartz rows of one trigger group and one job group. It runs on the caller's
	 * connection and within whatever commit mode that connection has.
	 */
	public void deleteQuartzPMMJobs(
			Connection conn,
			String triggerGroup,
			String jobGroup)
	throws SQLException{
		logger.info("Starting deleting Quartz Jobs By Trigger Group: " + triggerGroup + ", jobGroup: " + jobGroup);
		int deleteCount = 0;
		Statement deleteStmt = conn.createStatement();
		try{
		
		// Delete QRTZ_TRIGGER_LISTENERS
		String deleteSQL = "delete from WFS.QRTZ_TRIGGER_LISTENERS where trigger_group = '" + escapeSqlLiteral(triggerGroup) + "'"; 
		// Rows that name a trigger go first (listeners, then simple triggers), then the triggers,
		// then the job details they point to.
		logger.info("deleteSQL = " + deleteSQL);
		deleteCount = deleteStmt.executeUpdate(deleteSQL);
		logger.info(deleteCount + " QRTZ_TRIGGER_LISTENERS records deleted.");
		
		// Delete QRTZ_SIMPLE_TRIGGERS
		deleteSQL = "delete from WFS.QRTZ_SIMPLE_TRIGGERS where trigger_group = '" + escapeSqlLiteral(triggerGroup) + "'"; 
		logger.info("deleteSQL = " + deleteSQL);
		deleteCount = deleteStmt.executeUpdate(deleteSQL);
		logger.info(deleteCount + " QRTZ_SIMPLE_TRIGGERS records deleted.");
		
		// Delete QRTZ_TRIGGERS
		deleteSQL = "delete from WFS.QRTZ_TRIGGERS where trigger_group = '" + escapeSqlLiteral(triggerGroup) + "'"; 
		logger.info("deleteSQL = " + deleteSQL);
		deleteCount = deleteStmt.executeUpdate(deleteSQL);
		logger.info(deleteCount + " QRTZ_TRIGGERS records deleted.");
		
		// Delete QRTZ_JOB_DETAILS
		deleteSQL = "delete from WFS.QRTZ_JOB_DETAILS where job_group = '" + escapeSqlLiteral(jobGroup) + "'"; 
		// Job details are matched on job_group rather than trigger_group, which is why both group
		// names are parameters.
		logger.info("deleteSQL = " + deleteSQL);
		deleteCount = deleteStmt.executeUpdate(deleteSQL);
		logger.info(deleteCount + " QRTZ_JOB_DETAILS records deleted.");
		
		}finally{
			deleteStmt.close();
		}
		logger.info("Done deleting Quartz Jobs By Trigger Group: " + triggerGroup + ", jobGroup: " + jobGroup);
	}
	
	/**
	 * Deletes have no where clause, so every job in these tables goes, not only the ones inserted
	 * here.
	 */
	public void deleteAllJobs(
			Connection conn)
	throws SQLException{
		int deleteCount = 0;
		Statement deleteStmt = conn.createStatement();
		try{
		
		// Delete SCH_RULEPARAMETER
		String deleteSQL = "delete from WFS.SCH_RULEPARAMETER"; 
		// The scheduler tables are emptied before the Quartz tables. Within them, parameter and
		// work-order rows go before SCH_JOB, and SCH_JOB goes before the SCH_RULE rows its RULEID
		// refers to.
		logger.info("deleteSQL = " + deleteSQL);
		deleteCount = deleteStmt.executeUpdate(deleteSQL);
		logger.info(deleteCount + " SCH_RULEPARAMETER records deleted.");
		
		// Delete SCH_WOJOB_MAPPARAMS
		deleteSQL = "delete from WFS.SCH_WOJOB_MAPPARAMS"; 
		logger.info("deleteSQL = " + deleteSQL);
		deleteCount = deleteStmt.executeUpdate(deleteSQL);
		logger.info(deleteCount + " SCH_WOJOB_MAPPARAMS records deleted.");
		
		// Delete SCH_WOJOB
		deleteSQL = "delete from WFS.SCH_WOJOB";
		logger.info("deleteSQL = " + deleteSQL);
		deleteCount = deleteStmt.executeUpdate(deleteSQL);
		logger.info(deleteCount + " SCH_WOJOB records deleted.");
		
		// Delete SCH_JOB
		deleteSQL = "delete from WFS.SCH_JOB"; 
		logger.info("deleteSQL = " + deleteSQL);
		deleteCount = deleteStmt.executeUpdate(deleteSQL);
		logger.info(deleteCount + " SCH_JOB records deleted.");

		// Delete SCH_RULE
		deleteSQL = "delete from WFS.SCH_RULE"; 
		logger.info("deleteSQL = " + deleteSQL);
		deleteCount = deleteStmt.executeUpdate(deleteSQL);
		logger.info(deleteCount + " SCH_RULE records deleted.");
		
		// Delete QRTZ_TRIGGER_LISTENERS
		deleteSQL = "delete from WFS.QRTZ_TRIGGER_LISTENERS"; 
		logger.info("deleteSQL = " + deleteSQL);
		deleteCount = deleteStmt.executeUpdate(deleteSQL);
		logger.info(deleteCount + " QRTZ_TRIGGER_LISTENERS records deleted.");

		// Delete QRTZ_SIMPLE_TRIGGERS
		deleteSQL = "delete from WFS.QRTZ_SIMPLE_TRIGGERS"; 
		logger.info("deleteSQL = " + deleteSQL);
		deleteCount = deleteStmt.executeUpdate(deleteSQL);
		logger.info(deleteCount + " QRTZ_SIMPLE_TRIGGERS records deleted.");

		// Delete QRTZ_TRIGGERS
		deleteSQL = "delete from WFS.QRTZ_TRIGGERS"; 
		logger.info("deleteSQL = " + deleteSQL);
		deleteCount = deleteStmt.executeUpdate(deleteSQL);
		logger.info(deleteCount + " QRTZ_TRIGGERS records deleted.");

		// Delete QRTZ_JOB_DETAILS
		deleteSQL = "delete from WFS.QRTZ_JOB_DETAILS"; 
		logger.info("deleteSQL = " + deleteSQL);
		deleteCount = deleteStmt.executeUpdate(deleteSQL);
		logger.info(deleteCount + " QRTZ_JOB_DETAILS records deleted.");
		}finally{
			deleteStmt.close();
		}

	}

	// Doubles single quotes so the value can sit inside an SQL string literal
	private static
	String escapeSqlLiteral(
			String value){
		// Each single quote becomes two, so O'Neil becomes O''Neil. Null is returned as null and
		// is then concatenated by callers as the text null.
		return value == null ? null : value.replace("'", "''");
	}

}
