/*
 * Reschedules a job whose context holds a "Lack_File" flag set to true. It acts only for a task
 * that is not manually triggered and whose endpoint has a positive retry count and retry delay.
 * When the stored "Retry_Count" has reached the endpoint's limit, a warning is written to the
 * activity log and nothing is scheduled. Otherwise a one-off run is scheduled after the delay,
 * carrying the job's context with the count raised by one, and an information entry is logged.
 */
package com.ericsson.cms.epgmgmt.job.handler;

import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.job.PostEventHandler;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.service.TaskJobScheduler;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Handler to retry a job if job's context has a Lack_File key. The job's Retry_Count in context which
 * defaults 0,will be increased by 1 before retry. If Retry_Count is equal or greater than retry times in
 * endpoint ,the retry operation will not happen.
 *
 */
public class RetryJobHandler implements PostEventHandler {

    private IAlarmActivityLogManager activityLog;

    private TaskJobScheduler jobScheduler;

    @Override
    public void afterJobDone(IJob ijob) {
        Job job = (Job) ijob;
        Endpoint endpoint = job.getTask().getEndpoint();
        Boolean lackFile = (Boolean) job.getContext().get("Lack_File");
        if (lackFile == Boolean.TRUE && endpoint.getRetryCount() > 0 && endpoint.getRetryDelay() > 0
                && job.getTask().getTriggerType() != TaskTriggerTypeEnum.MANUAL) {
            // A missing Retry_Count means no retry has happened yet, so it counts as 0.
            Integer retried = (Integer) job.getContext().get("Retry_Count");
            if (retried == null) {
                retried = 0;
            }
            final Partner partner = job.getTask().getPartner();
            // Example: with a retry count of 3 and Retry_Count already 3, the cancel message is
            // logged and no new run is scheduled.
            if (endpoint.getRetryCount() <= retried) {
                String message = ApplicationContextUtil.getMessage("task.exceed.retry.and.canceled",
                        new Object[]{job.getTask().getName(), retried});
                activityLog.log(PluginLogSeverity.WARNING, PluginLogComponent.INGEST, message, partner.getId(),
                        partner.getPartnerType().toString());
            } else {
                // The "first.trigger.time" Date from the context is the reference day that every
                // retry is measured against.
                Date triggDate = (Date) job.getContext().get("first.trigger.time");
                Calendar triggTime = Calendar.getInstance();
                triggTime.setTime(triggDate);
                Calendar cal = Calendar.getInstance();
                // The retry time is the current time plus the endpoint delay in minutes, with the
                // delay cast to int.
                cal.add(Calendar.MINUTE, (int) endpoint.getRetryDelay());
                // A retry is scheduled only on the same day and year as the first trigger. For
                // example, a first trigger at 23:00 and a 90-minute delay added at 23:40 lands on
                // the next day, so nothing is scheduled or logged.
                if (cal.get(Calendar.DAY_OF_YEAR) == triggTime.get(Calendar.DAY_OF_YEAR)
                        && cal.get(Calendar.YEAR) == triggTime.get(Calendar.YEAR)) {
                    Map<String, Object> params = job.getContext();
                    // The raised count is put into the context map that is then passed as the
                    // parameters of the scheduled run, along with the other entries.
                    params.put("Retry_Count", retried + 1);
                    jobScheduler.scheduleOnceTask(job.getTask(), cal.getTime(), params);
                    String message = String.format("Retry task[%s] after %d minutes.", job.getTask().getName(),
                            endpoint.getRetryDelay());
                    activityLog.log(PluginLogSeverity.INFORMATION, PluginLogComponent.INGEST, message, partner.getId(),
                            partner.getPartnerType().toString());
                }

            }
        }
    }

    /**
     * @param activityLog
     *            the activityLog to set
     */
    @Autowired
    public void setActivityLog(IAlarmActivityLogManager activityLog) {
        this.activityLog = activityLog;
    }

    /**
     * @param jobScheduler
     *            the jobScheduler to set
     */
    @Autowired
    public void setJobScheduler(TaskJobScheduler jobScheduler) {
        this.jobScheduler = jobScheduler;
    }
}
