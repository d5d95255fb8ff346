/*
 * Keeps the scheduler job that drives contract-manager email notifications in line with a
 * ScheduleRule. Both methods look up jobs by one fixed associated-entity type and act only on the
 * first job returned. With a non-null rule, createUpdateTimer builds a fresh Job, gives it the
 * first existing job's id and schedules it. With a null rule it deletes that first job.
 * getTimerSchedule reads the rule back from the same first job, so the fixed type string is what
 * ties the two methods together.
 */
package com.ericsson.entitymanager;

import com.ericsson.cms.contractmgmt.scheduler.CMEmailNotificationSchedulerCallback;
import com.ericsson.cms.scheduler.IScheduler;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.scheduler.entities.ScheduleRule;
import com.ericsson.service.ContractManagerRuntimeException;
import com.ericsson.service.IContractManagerExpiryTimer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless
public class EmailNotificationManager implements IContractManagerExpiryTimer {

    private static final Log log = LogFactory.getLog(EmailNotificationManager.class);

    /**
     * This string is both stored on new jobs and used as the lookup key in both methods. Jobs
     * saved under a different value would no longer be found, updated or deleted.
     */
    private static final String ASSOCIATED_ENTITY_TYPE_CMEMAILNOTIFICATION = "CMEmailNotification_SCHEDULER";
    private static final String ASSOCIATION_DESCRIPTION_PREFIX_CMEMAILNOTIFICATION = "Contract Manager Email Notifications for expiring contracts, deals and licenses";
    private static final String JOB_PREFIX_CMEMAILNOTIFICATION = "Job for Contract Manager Email Notifications";
    private static final Long SCHEDULER_TAB_INDEX = 8L;

    @EJB
    private IScheduler scheduler;

    @Override
    public void createUpdateTimer(ScheduleRule scheduleRule) {

        try {
            List<Job> jobs = scheduler.getJobsByAssociatedEntityType(ASSOCIATED_ENTITY_TYPE_CMEMAILNOTIFICATION);

            Job cmEmailNotificationJob = null;

            if (scheduleRule != null) {
                String associatedEntityType = ASSOCIATED_ENTITY_TYPE_CMEMAILNOTIFICATION;

                Set<Long> associatedEntities = new HashSet<Long>();
                associatedEntities.add(SCHEDULER_TAB_INDEX);

                Job job = new Job();

                job.setRule(scheduleRule);
                job.setAssociatedEntityType(associatedEntityType);
                job.setAssociatedEntities(associatedEntities);
                job.setCallbackClass(CMEmailNotificationSchedulerCallback.class);
                cmEmailNotificationJob = job;

                // Copying the first existing job's id onto the new Job links the schedule call to
                // that job. When no job of this type exists, the id stays unset. Any jobs after
                // the first are never touched.
                if (jobs.size() > 0) {
                    cmEmailNotificationJob.setId(jobs.get(0).getId());
                }

                String jobName = JOB_PREFIX_CMEMAILNOTIFICATION;
                String associationDescription = ASSOCIATION_DESCRIPTION_PREFIX_CMEMAILNOTIFICATION;

                cmEmailNotificationJob.setName(jobName);
                cmEmailNotificationJob.setAssociationDescription(associationDescription);

                // A null return is only skipped for logging; it is not treated as an error.
                Job jb = scheduler.schedule(cmEmailNotificationJob);

                if (jb != null) {
                    log.info("CMS-ContractManager==> Email notification job created: id = " + jb.getId());
                }
            } else {
                // A null rule switches notifications off by deleting the first job of this type.
                // When there is none, the call does nothing.
                if (jobs.size() > 0) {
                    cmEmailNotificationJob = jobs.get(0);
                    Long cmEmailNotificationJobId = cmEmailNotificationJob.getId();
                    scheduler.delete(cmEmailNotificationJobId);
                }
            }

        }
        catch (Exception e) {
            // Every failure, checked or unchecked, including one from the initial lookup, is
            // rethrown as a ContractManagerRuntimeException. Only the localized message is carried
            // over; the original exception is not attached.
            throw new ContractManagerRuntimeException(e.getLocalizedMessage());
        }

    }

    /**
     * Returns the rule of the first job of this type, or null when none exists. Unlike
     * createUpdateTimer, exceptions from the scheduler propagate unwrapped.
     */
    public ScheduleRule getTimerSchedule() {

        ScheduleRule scheduleRule = null;
        List<Job> jobs = scheduler.getJobsByAssociatedEntityType(ASSOCIATED_ENTITY_TYPE_CMEMAILNOTIFICATION);

        Job cmEmailNotificationJob = null;

        if (jobs.size() > 0) {
            cmEmailNotificationJob = jobs.get(0);

            scheduleRule = cmEmailNotificationJob.getRule();
        }

        return scheduleRule;
    }

}
