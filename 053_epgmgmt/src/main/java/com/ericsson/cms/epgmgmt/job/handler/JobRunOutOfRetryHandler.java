/*
 * After a retried job ends with its retry count at zero, records that the task ran out of retries.
 * It logs a warning activity entry naming the task and its maximum retry count, and adds the same
 * text as a warning email message. It then removes the retry attributes from the job context. Jobs
 * without retry_current_job in their context are ignored, and the component is INGEST for ingest
 * tasks and PUBLISH for all others.
 */
package com.ericsson.cms.epgmgmt.job.handler;

import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.job.PostEventHandler;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class JobRunOutOfRetryHandler implements PostEventHandler {

    private IAlarmActivityLogManager activityLog;

    @Override
    public void afterJobDone(IJob job) {

        if (!job.getContext().containsKey("retry_current_job")) {
            return;
        }

        // The cast unboxes the value, so it must be an Integer. Example: a count of 1 does nothing
        // here, while 0 triggers logging and clearing.
        if (job.getContext().containsKey("retry.count") && (int)job.getContext().get("retry.count") == 0) {

            Partner partner = job.getTask().getPartner();
            TaskTypeEnum taskType = job.getTask().getType();
            PluginLogComponent pluginLogComponent =
                    (taskType == TaskTypeEnum.INGEST) ? PluginLogComponent.INGEST : PluginLogComponent.PUBLISH;
            // Resolves the message key with the task's id phase and the maximum retry count as its
            // arguments.
            String message =
                    ApplicationContextUtil.getMessage("task.exceed.retry.and.canceled",
                            new Object[] { job.getTask().getTaskIdPhase(), job.getContext().get("maximium.retry.count") });
            activityLog.log(PluginLogSeverity.WARNING, pluginLogComponent, message,
                    partner.getId(), partner.getPartnerType().toString());

            // for email log
            MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.WARNING, "", message, pluginLogComponent));

            // With retry.count removed, a later pass over the same context no longer meets the
            // zero-count condition.
            this.clearRetryInfo(job);
        }

    }

    /**
     * These literals equal JobEntry's KEY_RETRY_COUNT, KEY_RETRY_TIMEOUT and KEY_MAX_RETRY_COUNT
     * values.
     */
    private void clearRetryInfo(IJob job) {
        job.getContext().remove("retry.count");
        job.getContext().remove("retry.timeout");
        job.getContext().remove("maximium.retry.count");
    }

    @Autowired
    @Qualifier("alarmActivityLogManager")
    public void setActivityLog(IAlarmActivityLogManager activityLog) {
        this.activityLog = activityLog;
    }

}
