/*
 * Wraps each Camel job step in job bookkeeping. process reads the Job from the exchange, refuses
 * to start if it is already canceled, and registers this object as the thread's cancel checker and
 * progress monitor. It then records the step start, runs the subclass's innerProcess and records
 * the step end. A cancellation, thrown directly or as a cause, marks the job canceled with an
 * empty error message; any other failure records error info and marks the job failed. Per-run
 * state lives in instance fields, so calls to process on one instance must not overlap.
 */
package com.ericsson.cms.epgmgmt.job;

import com.ericsson.cms.epgmgmt.camel.processor.BaseProcessor;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.util.PartnerIdThreadLocal;
import com.ericsson.epgmgr.plugin.PluginAttribute;

import java.util.concurrent.CancellationException;

import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractManageableProcessor extends BaseProcessor implements ProgressMonitor,
        CancelChecker {
    private String jobId;

    private String stepName;

    private int progress = 0;

    private Exchange exchange;

    private long partnerId;

    private Job job;

    private static Logger logger = LoggerFactory.getLogger(AbstractManageableProcessor.class);


    @Override
    public void process(Exchange exchange) throws Exception {

        logger.info("Job Step start:{}", this.getClass().getName());
        // init has to run before stepStart because it sets the job field. If the job is already
        // canceled, it throws before the try block, so no step is recorded.
        init(exchange);

        // Passing this stores the processor on the new step, which lets Job.cancel and
        // Job.isCancellable reach it while the step runs.
        job.stepStart(getStepName(), this);

        try {
            innerProcess(exchange);
            job.stepEnd("");
            logger.info("Job Step end:{}", getStepName());
        } catch (CancellationException ex) {
            handleCancelException(ex);
        } catch (Exception ex) {
            // a wrapped cancellation is handled like a direct one
            if (ex.getCause() != null
                    && ex.getCause() instanceof CancellationException) {
                // handleCancelException always rethrows the cause, so the error handling below
                // runs only when the cause is not a cancellation.
                handleCancelException((CancellationException) ex.getCause());
            }
            logger.error("Job Step error:", ex);
            job.buildErrorInfo(ex);
            // A failure that follows a cancel request is reported as canceled, not failed.
            job.setStatus(isCanceled() ? JobStatusEnum.CANCELD
                    : JobStatusEnum.FAILDED);
            throw ex;
        } finally {
            // Runs on success, cancel and failure alike, so no thread-local registration outlives
            // the run.
            clear();
        }
    }

    private void handleCancelException(CancellationException ex) {
        logger.warn("Job Step canceled:", ex);
        job.setStatus(JobStatusEnum.CANCELD);
        // for cancel case we don't need store error message
        job.getJobEntity().setErrorMessage("");
        // The job status is already set; rethrowing stops the route at this step.
        throw ex;
    }

    protected void debugTaskHeaderInfo(Message message) {
        StringBuilder msg = new StringBuilder();
        msg.append("DEBUG:Header info>> "
                + "VALIDATE:" + message.getHeader(PluginAttribute.VALIDATE.toString()));
        msg.append(" VALIDATIONRULE:"
                + message.getHeader(PluginAttribute.VALIDATIONRULE.toString()));
        msg.append(" NORMALIZATIONRULE:"
                + message.getHeader(PluginAttribute.NORMALIZATIONRULE.toString()));
        msg.append(" MERGE:"
                + message.getHeader(PluginAttribute.MERGE.toString()));

        logger.info(msg.toString());
    }

    protected void clear() {
        ThreadLocalCancelChecker.set(null);
        ThreadLocalProgressMonitor.set(null);
        this.exchange = null;
    }

    private void init(Exchange exchange) {
        this.exchange = exchange;
        // The exchange must carry a Job under this property. Without it, job is null and the
        // cancel check below throws NullPointerException.
        job = exchange.getProperty("EXCHANGE_JOB_PROPERTY",
                Job.class);
        if (job.isCanceled()) {
            logger.info("Job has been canceled");
            throw new CancellationException();
        }
        jobId = job.getId();
        partnerId = job.getJobEntity().getPartnerId();

        ThreadLocalCancelChecker.set(this);
        ThreadLocalProgressMonitor.set(this);
        // Code called later on this thread can read the partner id without being passed it.
        PartnerIdThreadLocal.setPartnerId(partnerId);
    }

    protected abstract void innerProcess(Exchange exchange) throws Exception;


    @Override
    public String getStepName() {
        return stepName;
    }

    @Override
    public void setProgress(int percentage) {
        // Stores only changed values, clamped to 0..100. For example, 130 stores 100 and -5 stores
        // 0, and each stored change is pushed to the job's current step.
        if (progress != percentage) {
            progress = Math.max(Math.min(percentage, 100), 0);
            job.setCurStepProgress(progress);
        }
    }

    /**
     * No cancel hook is needed here; cancellation is seen by polling the Job flag through
     * isCanceled.
     */
    @Override
    public void cancel() {
    }

    @Override
    public boolean isCanceled() {
        boolean bCancel = false;
        // Outside a process run, clear has nulled the exchange, so this reports false even for a
        // canceled job.
        if (exchange != null && job != null) {
            bCancel = job.isCanceled();
        }
        return bCancel;
    }

    @Override
    public String getJobId() {
        return jobId;
    }

    protected String getTaskIdentify() {
        return getJob().getTask().getTaskIdPhase();
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    @Override
    public void checkCancel() {
        if (isCanceled()) {
            throw new CancellationException();
        }
    }

    protected long getPartnerId() {
        return partnerId;
    }

    protected IJob getJob() {
        return job;
    }

    protected Exchange getExchange() {
        return exchange;
    }

    protected boolean isIngest() {
        return job.getJobEntity().getType() == TaskTypeEnum.INGEST;
    }
}
