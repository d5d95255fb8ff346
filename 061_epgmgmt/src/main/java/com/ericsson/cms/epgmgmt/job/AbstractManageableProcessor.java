/*
 * Base Camel processor for one step of a Job. process pulls the Job from the exchange and refuses
 * to start if it is cancelled. It then registers itself in thread-locals as cancel checker and
 * progress monitor, records a step start, runs the subclass's innerProcess and records success or
 * failure on the Job. On failure it sets the job status to FAILDED with the root-cause message and
 * rethrows. Code inside innerProcess reports progress and polls for cancellation through the
 * thread-locals, which reach the Job's progress and cancel flag through this instance.
 */
package com.ericsson.cms.epgmgmt.job;

import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;
import com.ericsson.cms.epgmgmt.util.PartnerIdThreadLocal;

import java.util.concurrent.CancellationException;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractManageableProcessor implements Processor, ProgressMonitor, CancelChecker{

	private long jobId;
	
	private String stepName;
	
	private int progress = 0;
	
	private  Exchange exchange;
	
	private long partnerId;
	
	private Job job;	
	
	private static Log logger = LogFactory.getLog(AbstractManageableProcessor.class);
	
	// =========================================================================
	// 					  OVERRIDE METHODS
	// =========================================================================
	
	/*
	 * (non-Javadoc)
	 * @see org.apache.camel.Processor#process(org.apache.camel.Exchange)
	 */
	public void process(Exchange exchange) throws Exception {
		logger.info("Job Step start:" + this.getClass().getName());
		// init runs outside the try, so a cancelled job throws here with no step recorded and no
		// finally; the thread-locals are not yet set at that point.
		this.init(exchange);
		this.job.stepStart(this.getStepName(), this);
		try {
			this.innerProcess(exchange);
			this.job.stepEnd("");
			logger.info("Job Step end:" + this.getStepName());
		} catch (Exception ex) {
			logger.error("Job Step error:", ex);
			this.job.stepError(ex.getMessage());
			// The step keeps the top-level message, while the job entity gets the root cause's
			// message.
			this.job.getJobEntity().setErrorMessage(this.getRootException(ex));
			this.job.setStatus(JobStatusEnum.FAILDED);
			throw ex;
		}catch (Throwable th) {
			logger.error("Job Step error:", th);
			this.job.stepError(this.getRootException(th));
			this.job.setStatus(JobStatusEnum.FAILDED);
			this.job.getJobEntity().setErrorMessage(this.getRootException(th));
			// Errors that are not Exceptions are wrapped so the method's throws Exception
			// signature holds.
			throw new Exception("Unknown error", th);
		} finally{
			this.clear();
		}

	}
	
	private String getRootException(Throwable th){
		// getRootCause yields null when there is no cause, and then the thrown one's own message
		// is used; e.g. a wrapper around IOException("disk") gives "disk".
		Throwable root = ExceptionUtils.getRootCause(th);
		return root == null ? th.getMessage() : root.getMessage();
	}
	
	private void clear(){
		ThreadLocalCancelChecker.set(null);
		ThreadLocalProgressMonitor.set(null);
		this.exchange = null;
	}
	
	
	private void init(Exchange exchange){
		this.exchange = exchange;
		this.job = exchange.getProperty("EXCHANGE_JOB_PROPERTY", Job.class);
		if (this.job.isCanceled()) {
			logger.info("Job has been canceled");
			throw new CancellationException("Job has been canceled.");
		}
		this.jobId = this.job.getId();
		this.partnerId = this.job.getJobEntity().getPartnerId();
		
		//thread local 
		ThreadLocalCancelChecker.set(this);
		ThreadLocalProgressMonitor.set(this);
		PartnerIdThreadLocal.setPartnerId(partnerId);
		MessageEntryUtil.setMessageEntryList(this.job.getMessages());
	}
	
	/**
	 * every manageable processor should implement this method
	 * @param exchange
	 * @throws Exception 
	 */
	protected abstract void innerProcess(Exchange exchange) throws Exception;	
	
	/**
	 * @return stepName
	 */
	public String getStepName() {
		return stepName;
	}	
	
	/*
	 * (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.job.ProgressMonitor#setProgress(int)
	 */
	public void setProgress(int percentage) {
		if(this.progress!=percentage){
			// Clamped to 0..100, e.g. 150 becomes 100; the change test compares the raw value, so
			// repeated calls with 150 send 100 again each time.
			this.progress = Math.max(Math.min(percentage, 100), 0);
			this.job.setCurStepProgress(this.progress);
		}
	}
	
	public void cancel(){
	}

	public boolean isCanceled() {
		boolean bCancel = false;
		// Outside process, after clear has nulled exchange, this returns false even if the job is
		// cancelled.
		if (exchange != null && job != null) {
			bCancel = job.isCanceled();
		}
		return bCancel;
	}

	/**
	 * @return jobId
	 */
	public long getJobId() {
		return jobId;
	}	
	
	/**
	 * @param stepName
	 */
	public void setStepName(String stepName) {
		this.stepName = stepName;
	}
	

	/*
	 * (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.job.CancelChecker#checkCancel()
	 */
	public void checkCancel() {
		if (this.isCanceled()) {
			throw new CancellationException("The job has been canceled.");
		}
	}
	
	/**
	 * @return the partnerId
	 */
	protected long getPartnerId() {
		return partnerId;
	}

	protected IJob getJob() {
		return this.job;
	}
	
	protected boolean isIngest(){
		return this.job.getJobEntity().getType() == TaskTypeEnum.INGEST;
	}
	

}
