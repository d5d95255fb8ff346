/*
 * Keeps a scheduler job for expiry notification emails in a stateless session bean and lets
 * callers set or read its rule. The job is found by a fixed associated-entity type, and the first
 * match is treated as the notification job. createUpdateTimer either reuses that job or builds a
 * new one with the notification callback class, then schedules it; a null rule deletes the job
 * instead. getTimerSchedule returns that job's rule, or null when no such job exists.
 */
package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.scheduler.CMEmailNotificationSchedulerCallback;
import com.ericsson.cms.scheduler.IScheduler;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.service.ContractManagerValidationException;
import com.ericsson.service.IContractManagerExpiryTimer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This session bean provides operations to create scheduler timer to run and send the expiring emails for Deals and Licenses.
 * 
 *
 */
@Stateless
public class EmailNotificationManager implements IContractManagerExpiryTimer
{
    private static final Log log = LogFactory.getLog(EmailNotificationManager.class);
    
    /**
     * This type string is the only key tying these calls to the job; if it changed, existing jobs
     * would no longer be found.
     */
    private static final String ASSOCIATED_ENTITY_TYPE_CMEMAILNOTIFICATION = "CMEmailNotification_SCHEDULER"; 
    private static final String ASSOCIATION_DESCRIPTION_PREFIX_CMEMAILNOTIFICATION = "Contract Manager Email Notifications for expiring contracts, deals and licenses"; 
    private static final String JOB_PREFIX_CMEMAILNOTIFICATION = "Job for Contract Manager Email Notifications";
    final private static Long SCHEDULER_TAB_INDEX = 8L;
    
    @EJB
    private IScheduler scheduler;

    @Override
    public void createUpdateTimer(ScheduleRule scheduleRule)
    {
        try
        {
            List<Job> jobs = scheduler.getJobsByAssociatedEntityType(ASSOCIATED_ENTITY_TYPE_CMEMAILNOTIFICATION);
            Job cmEmailNotificationJob = null;
            if(scheduleRule != null)
            {
                // Only the first job of this type is updated; any others of the same type are left
                // as they are.
                if(jobs.size()>0)
                {
                    cmEmailNotificationJob = jobs.get(0);
                    cmEmailNotificationJob.setRule(scheduleRule);
                }
                else
                {
                    String associatedEntityType = ASSOCIATED_ENTITY_TYPE_CMEMAILNOTIFICATION;
                    // By default id of email notification tab is used as associated entity id
                    Set<Long> associatedEntities = new HashSet<Long>();
                    associatedEntities.add(SCHEDULER_TAB_INDEX);
                    Job job = new Job();
                    job.setRule(scheduleRule);
                    job.setAssociatedEntityType(associatedEntityType);
                    job.setAssociatedEntities(associatedEntities);
                    // The callback class is stored on the job for the scheduler to use when the
                    // rule fires.
                    job.setCallbackClass(CMEmailNotificationSchedulerCallback.class);
                    cmEmailNotificationJob = job;
                }
                String jobName = JOB_PREFIX_CMEMAILNOTIFICATION;
                String associationDescription = ASSOCIATION_DESCRIPTION_PREFIX_CMEMAILNOTIFICATION;
                // Name and description are set on reused jobs as well, so they always match the
                // constants.
                cmEmailNotificationJob.setName(jobName);
                cmEmailNotificationJob.setAssociationDescription(associationDescription);
                // The same schedule call serves both new and reused jobs; the info line is logged
                // only when it returns a job.
                Job jb = scheduler.schedule(cmEmailNotificationJob);
                if(jb!=null)
                {
                  log.info("CMS-ContractManager==> Email notification job created: id = " + jb.getId());
                }
            }
            else // no rule given: remove the existing timer
            {
                 // When there is neither a rule nor a job, nothing happens.
                 if (jobs.size() > 0)
                 {
                     cmEmailNotificationJob = jobs.get(0);
                     Long cmEmailNotificationJobId = cmEmailNotificationJob.getId();
                     scheduler.delete(cmEmailNotificationJobId);
                 }
            }
        }
        catch (Exception e)
        {
            // Every exception, checked or unchecked, is wrapped in a RuntimeException around a
            // ContractManagerValidationException that carries only the message; the original
            // exception is not attached as a cause.
            throw new RuntimeException(new ContractManagerValidationException(e.getLocalizedMessage()));
        }
    }

    @Override
    public ScheduleRule getTimerSchedule()
    {
        ScheduleRule scheduleRule = null;
        
        List<Job> jobs = scheduler.getJobsByAssociatedEntityType(ASSOCIATED_ENTITY_TYPE_CMEMAILNOTIFICATION);
        Job cmEmailNotificationJob = null;
        
        // With no job, null is returned, the same result as after the timer has been deleted.
        if(jobs.size()>0)
        {
            cmEmailNotificationJob = jobs.get(0); // Job exists and need to retrieve its schedule rule
            scheduleRule = cmEmailNotificationJob.getRule();
        }
        
        return scheduleRule;
    }        
}
