/*
 * Runs a scheduled job when Quartz fires it, or when a missed fire time is replayed through the
 * public two-argument entry. It loads the job through the scheduler bean, records a PastExecution
 * and hands the job's entities to the job's callback class. Both entry points funnel into one
 * private execute. A normal run saves a fresh execution record in its own transaction. A recovery
 * run finds the single unfinished record for the original fire time, copies its data into a new
 * record and clears the old one within one transaction.
 */
package com.ericsson.cms.scheduler.quartz;

import com.ericsson.cms.scheduler.IRecoveryService;
import com.ericsson.cms.scheduler.IScheduler;
import com.ericsson.cms.scheduler.ISchedulerCallback;
import com.ericsson.cms.scheduler.RecoveryService;
import com.ericsson.cms.scheduler.entities.PastExecution;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.cms.scheduler.entities.ScheduleRuleType;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.sql.Blob;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.Status;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Implements a Quartz job that will execute the scheduled callback. Adds and
 * updates the corresponding past execution entries.
 *
 */
public class QuartzCallback implements Job {
  private static final Logger logger = Logger.getLogger(QuartzCallback.class);

  public QuartzCallback() {    
  }

  @Override
  public void execute(JobExecutionContext execContext) throws JobExecutionException {
    JobDetail jobDetail = execContext.getJobDetail();
    Date lastExecDate = null;
    if (execContext.isRecovering()) {
      // On a recovery run, the merged data map carries the original trigger's fire time as a
      // millisecond string. It is later matched against the executionTime of the unfinished
      // PastExecution.
      lastExecDate = new Date(execContext.getMergedJobDataMap().getLongValueFromString("QRTZ_FAILED_JOB_ORIG_TRIGGER_FIRETIME_IN_MILLISECONDS_AS_STRING"));
    }
    // The job name is the numeric job id as text; Long.parseLong in the private execute throws
    // NumberFormatException for any other name.
    execute(jobDetail.getKey().getName(), execContext.getScheduledFireTime(), execContext.isRecovering(), lastExecDate);
  }

  /**
   * Always runs as a non-recovering execution, so the active check and the disabled-time check
   * both apply.
   */
  public void execute(String jobName, Date execDate) {
    execute(jobName, execDate, false, null);
  }

  private void execute(String jobName, Date execDate, boolean recovering, Date lastExecDate) {
    // -------------------------------------------------------------------------
    // Get the job
    com.ericsson.cms.scheduler.entities.Job job = getScheduler().getInternal(Long.parseLong(jobName));
    if (job == null) {
      logger.error("Exception while trying to execute the job: " + jobName + " | Job not found.");
      return;
    }

    // -------------------------------------------------------------------------
    // Make sure this is an active job
    if (!job.isActive() && !recovering) {
      // Inactive jobs are skipped silently, but a recovery run proceeds even for an inactive job.
      return;
    }

    // -------------------------------------------------------------------------
    // Log
    logger.info((recovering ? "Recovering" : "Executing") + " job: " + jobName);

    // -------------------------------------------------------------------------
    // Check to see if execution for this schedule time is disabled
    if (!recovering && job.getDisabledTimes().contains(execDate.getTime())) {
      // Disabled times are held as epoch milliseconds, so the fire time must match to the
      // millisecond. Recovery runs bypass this check.
      logger.info("Job execution is disabled. | Job: " + job + ". Scheduled execution time: "
                  + execDate);

      // A finished record is still written, so the skipped slot appears in the execution history
      // without ever reaching the callback.
      PastExecution pe = new PastExecution(job, execDate, execDate, false);
      pe.setFinished(true);
      save(pe);

      return;
    }

    // -------------------------------------------------------------------------
    // Create past execution entry
    Date origExecDate = execDate;
    PastExecution currentExecution = null;
    TransactionManager transactionManager = null;
    if (recovering) {
      try {
        transactionManager = (TransactionManager) new InitialContext().lookup("java:TransactionManager");        
        transactionManager.begin();

        PastExecution lastExecution = null;
        // Exactly one unfinished match is required. Zero or several matches log an error and
        // return, and the finally block then commits the transaction.
        List<PastExecution> pastExecutions = findUnfinishedExecution(job.getId(), lastExecDate);
        if (pastExecutions == null || pastExecutions.isEmpty()) {
          logger.error("Cannot recover job: " + job + " | Reason: Cannot find unfinished past executions"
                       + " with last execution time: " + lastExecDate);
          return;
        } else if (pastExecutions.size() > 1) {
          logger.error("Cannot recover job: " + job + " | Reason: Found multiple unfinished past executions"
                       + " with last execution time: " + lastExecDate);
          return;
        } else {
          lastExecution = pastExecutions.get(0);
        }

        // Create new execution record with previous execution's original Execution time
        origExecDate = lastExecution.getOriginalExecutionTime();
        // The new record keeps the earlier record's original execution time. That time, not the
        // recovery fire time, is what the filter date and the callback receive.
        currentExecution = new PastExecution(job, origExecDate, execDate, true);

        // ---------------------------------------------------------------------
        // Merge attributes with previous unfinished execution
        for (Map.Entry<String, Blob> e: lastExecution.getData().entrySet()) {
          currentExecution.putValue(e.getKey(), e.getValue());
        }
        // Saved in the same transaction as the cleared old record, so both changes commit or roll
        // back together.
        getSession().saveOrUpdate(currentExecution);

        // ---------------------------------------------------------------------
        // Remove all attributes for last unfinished execution. Though necessary 
        // because data gets merged if user double fires the trigger or server restarts.
        lastExecution.removeAllData();
        getSession().saveOrUpdate(lastExecution);

      } catch (Exception e) {                         
        try {
          transactionManager.setRollbackOnly();          
        } catch (Exception e1) { 
          logger.error("Unable to set the transaction to rollback only", e1); 
        }
        // Rethrowing aborts the run before the callback; the finally block then sees the rollback
        // mark and rolls back.
        throw new RuntimeException(e);
      } finally { 
        if (transactionManager != null) {
          try {
            if (transactionManager.getStatus() == Status.STATUS_MARKED_ROLLBACK) {            
              transactionManager.rollback();
            }
            else {            
              transactionManager.commit();
            }
          }
          catch (Exception e) {            
            logger.error("Unable to finalize the transaction (get status, commit/rollback)", e); 
          }
        }
      } 
    } else {
      // A non-recovering run uses the fire time as both original and actual time. save throws if
      // the write fails, so the callback never runs without a record.
      currentExecution = new PastExecution(job, origExecDate, execDate, true);
      save(currentExecution);
    }

    // -------------------------------------------------------------------------
    // Execute the callback on the job
    Class<? extends ISchedulerCallback> callbackClass = job.getCallbackClass();
    ISchedulerCallback callback;
    try {
      // Requires a public no-argument constructor; a new callback instance is created for every
      // execution.
      callback = callbackClass.newInstance();
    } catch (Exception e) {
      logger.error("Exception while trying to execute the job: " + jobName
                   + " | Could not instantiate the callback class.", e);
      return;
    }

    // -------------------------------------------------------------------------
    // If scheduler was created with an asset metadata rule, will create a filter
    // based on the metadata and then pass it to the callback.
    String filterName = null;
    Date filterValue = null;
    ScheduleRule rule = job.getRule();

    if (rule.getType() == ScheduleRuleType.N_DAYS_FROM_METADATA) {
      // For this rule type, parameter 3 names the metadata field, and parameters 1 and 2 give the
      // day count and direction passed to getDate.
      filterName = rule.getParam(3).getValue();
      filterValue = getDate(rule.getParam(1).getValue(), rule.getParam(2).getValue(), origExecDate);
    }

    // -------------------------------------------------------------------------
    // Inform callback
    IRecoveryService rs = new RecoveryService(recovering, currentExecution.getId());
    try {
      callback.performAction(job.getId(), job.getAssociatedEntityType(),
                             job.getAssociatedEntities(), filterName, filterValue,
                             origExecDate, rs);
    } catch (Throwable t) {
      // Callback failures, Errors included, are only logged; this method never marks the execution
      // record finished.
      logger.error("Exception while trying to execute the job: " + jobName
                   + " | Callback class threw an exception.", t);
    }
  }

  @SuppressWarnings("unchecked")
  private List<PastExecution> findUnfinishedExecution(long jobId, Date lastExecDate) {
    // The executionTime is compared as a timestamp, so lastExecDate must equal the stored actual
    // execution time exactly.
    String queryStr = "from PastExecution where job.id = :jobId and executionTime = :executionTime"
                      + " and finished = false";

    Session session = getSession();
    Query query = session.createQuery(queryStr);
    query.setLong("jobId", jobId);
    query.setTimestamp("executionTime", lastExecDate);
    return query.list();
  }

  private void save(PastExecution pe) {
    TransactionManager transactionManager = null;
    // Rollback is tried only after begin succeeded and only while a transaction is still
    // associated, for example when saveOrUpdate or commit fails.
    boolean begun = false;
    try {
      transactionManager = (TransactionManager) new InitialContext().lookup("java:TransactionManager");
      
      transactionManager.begin();      
      begun = true;
      getSession().saveOrUpdate(pe);
      transactionManager.commit();        
    }
    catch (Exception e)  {      
      if (begun) {
        try {
          if (transactionManager.getStatus() != Status.STATUS_NO_TRANSACTION) {
            transactionManager.rollback();
          }
        } catch (Exception e1) {
          logger.error("Unable to roll back the transaction", e1);
        }
      }
      throw new RuntimeException("Exception while saving execution record.", e);
    }
  }

  // ===========================================================================

  private IScheduler getScheduler() {
    try {
      return (IScheduler) new InitialContext().lookup("/cms/Scheduler/local");
    } catch (NamingException e) {
      throw new RuntimeException("Scheduler cannot be obtained.", e);
    }
  }

  /**
   * Shifts the date opposite to the word. With execDate on day 10 of a month and numDays "5",
   * "after" gives day 5 and "before" gives day 15. Any other direction returns execDate unchanged,
   * and a non-numeric count throws NumberFormatException.
   */
  private Date getDate(String numDays, String beforeAfter, Date execDate) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(execDate);

    int numberOfDays = Integer.parseInt(numDays);

    if (beforeAfter.equalsIgnoreCase("after")) {
      calendar.add(Calendar.DATE, -numberOfDays);
    } else if (beforeAfter.equalsIgnoreCase("before")) {
      calendar.add(Calendar.DATE, numberOfDays);
    }

    return calendar.getTime();
  }

  private Session getSession() {
    // Uses Hibernate's context-bound current session rather than opening a new one, so writes join
    // the transaction begun through the TransactionManager.
    return HibernateContext.getContext().getCurrentSession();
  }
}
