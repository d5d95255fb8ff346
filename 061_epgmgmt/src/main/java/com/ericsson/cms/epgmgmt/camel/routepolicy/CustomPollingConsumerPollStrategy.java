/*
 * Polling strategy that binds one Job to a file or FTP consumer and turns polling failures into a
 * failed, ended job. begin hands the job's task to an FtpConsumerExt and installs an exception
 * handler on file consumers, so errors raised while a poll runs reach handleExeption; rollback
 * sends repeated poll failures there too. handleExeption logs the error, stops the consumer,
 * records an email message and error code on the job, marks it FAILDED and hands it to the task
 * job executor. Both services come through Spring setter injection and must be set before any
 * failure occurs.
 */
package com.ericsson.cms.epgmgmt.camel.routepolicy;

import com.ericsson.cms.epgmgmt.camel.FtpConsumerExt;
import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;

import org.apache.camel.Consumer;
import org.apache.camel.Endpoint;
import org.apache.camel.Exchange;
import org.apache.camel.component.file.GenericFileConsumer;
import org.apache.camel.spi.ExceptionHandler;
import org.apache.camel.spi.PollingConsumerPollStrategy;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class CustomPollingConsumerPollStrategy implements
        PollingConsumerPollStrategy {
    private static final Logger LOGGER = Logger
            .getLogger(CustomPollingConsumerPollStrategy.class);
    private IAlarmActivityLogManager activityLogManager;
    private ITaskJobExecutor jobExecutor;

    /**
     * The one job this strategy reports on. It is fixed at construction and shared with subclasses
     * through getJob.
     */
    private final Job job;

    public CustomPollingConsumerPollStrategy(Job job) {
        this.job = job;
    }

    @Override
    public boolean begin(final Consumer consumer, final Endpoint endpoint) {
        if (consumer instanceof FtpConsumerExt) {
            ((FtpConsumerExt) consumer).setTask(job.getTask());
        }
        if (consumer instanceof GenericFileConsumer) {
            GenericFileConsumer<?> con = (GenericFileConsumer<?>) consumer;
            // A fresh handler is installed on every poll. Each of its three overloads passes the
            // consumer and endpoint of this poll to handleExeption and drops any Exchange; the
            // overload without a message passes an empty string.
            con.setExceptionHandler(new ExceptionHandler() {

                @Override
                public void handleException(Throwable exception) {
                    handleExeption(consumer, endpoint, "", exception);
                }

                @Override
                public void handleException(String message, Throwable exception) {
                    handleExeption(consumer, endpoint, message, exception);
                }

                @Override
                public void handleException(String message, Exchange exchange,
                        Throwable exception) {
                    handleExeption(consumer, endpoint, message, exception);
                }
            });
        }
        LOGGER.trace("Starting to poll endpoint -" + endpoint.getEndpointUri());
        // Returning true lets every poll proceed. Subclasses call this first and can still refuse
        // the poll afterwards.
        return true;
    }

    private void handleExeption(Consumer consumer, Endpoint endpoint,
            String message, Throwable th) {
        String remark = "Failed to retrieve files ";
        LOGGER.error(message, th);
        getActivityLogManager().log(
                PluginLogSeverity.ERROR,
                PluginLogComponent.WORKFLOW,
                remark,
                job.getTask().getPartner().getId(),
                job.getTask().getPartner().getPartnerType().toString());
        // The consumer is stopped before the job is ended so no further polls run for a job that
        // is being closed. stopConsumer swallows stop failures, so the status update and endJob
        // below still run.
        this.stopConsumer(consumer);
        job.getMessages().add(
                new MessageEntry(EmailAlertLevelEnum.ERROR, "", remark,
                        PluginLogComponent.WORKFLOW));
        job.getJobEntity().setErrorMessage("ERR_RETRIEVE_FILE");
        job.setStatus(JobStatusEnum.FAILDED);
        getJobExecutor().endJob(job);

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.apache.camel.spi.PollingConsumerPollStrategy#commit(org.apache.camel
     * .Consumer, org.apache.camel.Endpoint, int)
     */
    @Override
    public void commit(Consumer consumer, Endpoint endpoint, int polledMessages) {
        LOGGER.trace("Completed poll to endpoint  " + endpoint.getEndpointUri());
    }

    /**
     * Stop failures are logged as warnings and not rethrown, which keeps the callers' failure
     * paths running through to endJob.
     */
    protected void stopConsumer(Consumer consumer) {
        try {
            consumer.stop();
        } catch (Exception e) {
            LOGGER.warn("Can't stop retriving file services for task "
                    + job.getTask().getName(), e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.apache.camel.spi.PollingConsumerPollStrategy#rollback(org.apache.camel
     * .Consumer, org.apache.camel.Endpoint, int, java.lang.Exception)
     */
    @Override
    public boolean rollback(Consumer consumer, Endpoint endpoint,
            final int retryCounter, Exception cause) {
        LOGGER.debug("Failed to poll endpoint " + endpoint.getEndpointUri()
                + " No of attempts -" + retryCounter);
        LOGGER.error(cause.getMessage());
        // A retry counter of 0 or 1 asks Camel to try the poll again. At 2 or more, the job is
        // failed and returning false stops further retries.
        if (retryCounter < 2) {
            LOGGER.debug(" Will retry ");
            return true;
        }
        handleExeption(consumer, endpoint, "", cause);
        return false;

    }

    public ITaskJobExecutor getJobExecutor() {
        return jobExecutor;
    }

    @Autowired
    public void setJobExecutor(ITaskJobExecutor jobExecutor) {
        this.jobExecutor = jobExecutor;
    }

    public IAlarmActivityLogManager getActivityLogManager() {
        return activityLogManager;
    }

    @Autowired
    public void setActivityLogManager(
            IAlarmActivityLogManager activityLogManager) {
        this.activityLogManager = activityLogManager;
    }

    /**
     * @return the job
     */
    public Job getJob() {
        return job;
    }

}
