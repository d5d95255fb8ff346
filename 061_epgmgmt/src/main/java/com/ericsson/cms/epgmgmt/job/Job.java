/*
 * Tracks one run of a Task: a JobEntity for persistence, an ordered list of JobSteps with a
 * current step, overall progress, a cancel flag, messages and a shared context map. Steps are
 * opened by stepStart and closed by stepEnd or stepError, which force step progress to 100. Step
 * progress becomes overall progress through the configured JobStepWeight list. Most state changes
 * notify every JobStatusChangeHandler synchronously. Cancellation only sets a volatile flag and
 * notifies the current processor, and running steps observe it by polling.
 */
package com.ericsson.cms.epgmgmt.job;

import com.ericsson.cms.epgmgmt.camel.processor.AbstractPluginProcessor;
import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.job.handler.JobStatusChangeHandler;
import com.ericsson.cms.epgmgmt.service.IJob;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.camel.Processor;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.jackson.map.ObjectMapper;

public class Job implements IJob{

	public static final String RETRY_COUNT = "Retry_Count";
	public static final String LACK_FILE = "Lack_File";

	private static final Log LOGGER = LogFactory.getLog(Job.class);

	private final transient List<JobStep> steps = new ArrayList<JobStep>();
	private transient JobStep currentStep;

	private JobEntity jobEntity;

	private final transient ObjectMapper mapper = new ObjectMapper();

	/**
	 * Volatile because processors on other threads poll it through isCanceled.
	 */
	private volatile boolean isCanceled = false;
	
	private final List<MessageEntry> messages = new ArrayList<MessageEntry>();
	
	private final Task task;
	
	private int progresss;
	
	private List<JobStepWeight> stepWeights;
	
	private final Map<String, Object> context = new HashMap<String, Object>();
	
	private List<JobStatusChangeHandler> handlers;
	
	private String criticalStepNames;
	
	/**
	 * Ctor
	 */
	public Job(Task task) {
		super();
		// A new job starts as QUEUING with its task id as parameters; this constructor fires no
		// change event, while the two-argument one fires once handlers are set.
		this.jobEntity = new JobEntity();
		this.jobEntity.setType(task.getType());
		this.jobEntity.setTaskId(task.getId());
		this.jobEntity.setTaskName(task.getName());
		this.jobEntity.setPartnerId(task.getPartner().getId());
		this.jobEntity.setStartDate(new Date());
		this.jobEntity.setTriggerType(task.getTriggerType());
		this.jobEntity.setParameters(String.valueOf(task.getId()));
		this.jobEntity.setStatus(JobStatusEnum.QUEUING);
		this.task = task;
	}

	/**
	 * Ctor
	 */
	public Job(Task task, List<JobStatusChangeHandler> handlers) {
		this(task);
		this.handlers = handlers;
		this.fireChangeEvent();
	}

	/**
	 * Get all job steps
	 */
	public List<JobStep> getSteps() {
		// Returns a copy, so callers cannot alter the step list.
		return new LinkedList<JobStep>(this.steps);
	}
	
	/**
	 * Get Current job step
	 */
	public JobStep getCurrentStep(){
		return this.currentStep;
	}

	/**
	 * Start new step
	 */
	public void stepStart(String stepName, Processor processor) {
	    JobStep step = new JobStep();
	    step.setStartDate(new Date());
	    step.setProgresss(0);
	    step.setStatus(JobStatusEnum.RUNNING);
	    step.setStepName(stepName);
	    // Only manageable processors are kept, since isCancellable and cancel need that type;
	    // other processors leave the step with none.
	    if(processor instanceof AbstractManageableProcessor){
	    	step.setProcessor((AbstractManageableProcessor)processor);
	    }
	    // The id is the step's index in the list, 0 for the first step.
	    step.setId( this.steps.size());
		this.steps.add(step);
		this.currentStep = step;
		this.fireChangeEvent();
	}

	/**
	 * Finish current step with success status
	 */
	public void stepEnd(String warningMessage) {
		this.finishStep(JobStatusEnum.COMPLETED, warningMessage);
		this.fireChangeEvent();
	}
	
	/**
	 * Start new step
	 */
	public void stepStart(String stepName) {
	    JobStep step = new JobStep();
	    step.setStartDate(new Date());
	    step.setProgresss(0);
	    step.setStatus(JobStatusEnum.RUNNING);
	    step.setStepName(stepName);
	    step.setProcessor(null);
	    step.setId( this.steps.size());
		this.steps.add(step);
		this.currentStep = step;
		this.fireChangeEvent();
	}
	
	/**
	 * Finish current step with fail status
	 */
	public void stepError(String errorMessage) {
		this.finishStep(JobStatusEnum.FAILDED, errorMessage);
		this.fireChangeEvent();
	}

	/**
	 * @param status
	 * @param message
	 */
	private void finishStep(JobStatusEnum status, String message) {
	    this.currentStep.setEndDate(new Date());
		// A cancelled job marks the step CANCELD whatever status was asked for, e.g. a step ending
		// through stepEnd after cancel.
		this.currentStep.setStatus(this.isCanceled() ? JobStatusEnum.CANCELD:status);
		// Requires a current step and step weights; this call recomputes overall progress and
		// fires its own events before the caller's.
		this.setCurStepProgress(100);
		this.currentStep.setErrorMessage(message);
		// Dropping the processor makes isCancellable return true between steps and keeps cancel
		// from reaching a finished processor.
		this.currentStep.setProcessor(null);
	}

	/**
	 * set current step progress
	 */
	public void setCurStepProgress(int percentage) {
		this.currentStep.setProgresss(percentage);
		// Together with setProgress inside computeWholeProgress, one call can notify handlers
		// twice.
		this.computeWholeProgress();
		this.fireChangeEvent();
	}
	
	/**
	 * Get step by name
	 */
	public JobStep getStep(String stepName){
		JobStep result = null;
		for (JobStep step : this.steps) {
			// Returns the first step with that name; the comparison is null-safe, so a null name
			// matches a step whose name is null.
			if(StringUtils.equals(stepName, step.getStepName())){
				result = step;
				break;
			}
		}
		return result;
	}

	// =========================================================================
	// 					  OVERRIDE METHODS
	// =========================================================================

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
	}
	
	public void buildStepInfo(){
		StringWriter writer = new StringWriter();
		try {
			this.mapper.writeValue(writer, this.steps);
			// Steps are serialized as JSON into the entity; on IOException only a log line is
			// written and stepInfo keeps its previous value.
			this.getJobEntity().setStepInfo(writer.toString());
		} catch (IOException e) {
			LOGGER.error("Can't serilize the job step");
		}
	}

	/**
	 * @return jobEntity
	 */
	public JobEntity getJobEntity() {
		return jobEntity;
	}

	/**
	 * @param jobEntity
	 */
	public void setJobEntity(JobEntity jobEntity) {
		this.jobEntity = jobEntity;
	}

	/**
	 * Get job id
	 */
	public long getId() {
		// -1 marks a job with no entity.
		long result = -1;
		if (this.jobEntity != null) {
			result = this.jobEntity.getId();
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.service.IJob#cancel()
	 */
	public void cancel() {
		this.isCanceled = true;
		this.getJobEntity().setEndDate(new Date());
		if(this.getCurrentStep()!=null && this.getCurrentStep().getProcessor()!=null){
			this.getCurrentStep().getProcessor().cancel();
		}
		//change status
		if(this.getJobEntity().getStatus() == JobStatusEnum.QUEUING){
			this.setStatus(JobStatusEnum.CANCELD);
		}
	}

	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.service.IJob#isCancellable()
	 */
	public boolean isCancellable() {
		JobStep jobStep = this.getCurrentStep();
		// No step yet, or a step without a manageable processor, can always be cancelled.
		if (jobStep == null || jobStep.getProcessor() == null) {
			return true;
		}
		// Exact match against each name in the joined name list, so "Load" does not match "LoadData".
		boolean isCriticalStep= this.isCriticalStepName(jobStep.getStepName());
		if(isCriticalStep){
			return false;
		}
		AbstractManageableProcessor currentProcessor = jobStep.getProcessor();
		boolean isPluginProcessor = currentProcessor instanceof AbstractPluginProcessor;
		if(!isPluginProcessor){
			return true;
		}
		// Plugin processors defer to their executor's own answer.
		return ((AbstractPluginProcessor)currentProcessor).getPluginExecutor().isCancellable();
	}	

	private boolean isCriticalStepName(String stepName){
		// Names are split on each ',' or ';' and trimmed, and a null list gives no names; e.g.
		// "Load; Publish" marks Load and Publish as critical.
		for (String name : StringUtils.split(StringUtils.defaultString(criticalStepNames), ",;")) {
			if(StringUtils.equals(StringUtils.trim(name), stepName)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * progress each step then compute the total
	 */
	private void computeWholeProgress(){
		// stepWeights must be set through setStepWeight first. Overall progress is the weight's
		// base progress plus its weight scaled by step progress: base 30, weight 40 and step at 50
		// give 30 + 20 = 50. A step with no weight leaves overall progress unchanged.
		for (JobStepWeight stepWeight : this.stepWeights) {
			if(StringUtils.equals(stepWeight.getStepName(), this.currentStep.getStepName())){
				this.setProgress(stepWeight.getCurrentProgress()+(int)(stepWeight.getWeight() * this.currentStep.getProgresss() / 100f));
				break;
			}
		}
	}
	
	private void fireChangeEvent(){
		// Without handlers nothing is notified; each handler is called in list order on the
		// calling thread.
		if (this.handlers == null) {
			return;
		}
		for (JobStatusChangeHandler handler : this.handlers) {
			handler.onChange(this);
		}
	}
	
	/**
	 * @param totalProgress the progresss to set
	 */
	public void setProgress(int totalProgress) {
		// Fires even when the value is unchanged, unlike setStatus.
		this.progresss = totalProgress;
		this.fireChangeEvent();
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(JobStatusEnum status) {
		// Events fire only on a real status change.
		if(status != this.jobEntity.getStatus()){
			this.jobEntity.setStatus(status);
			this.fireChangeEvent();
		}
	}	

	/**
	 * @return the progresss
	 */
	public int getProgress() {
		return this.progresss;
	}
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.epgmgmt.service.IJob#isCanceled()
	 */
	public boolean isCanceled(){
		return this.isCanceled;
	}

	/**
	 * @return the messages
	 */
	public List<MessageEntry> getMessages() {
		return messages;
	}

	/**
	 * @return the task
	 */
	public Task getTask() {
		return task;
	}
	
	/**
	 * @param stepWeights
	 */
	public void setStepWeight(List<JobStepWeight> stepWeights){
		this.stepWeights = stepWeights;
	}

	/**
	 * @return the context
	 */
	@Override
	public Map<String, Object> getContext() {
		return context;
	}

	/**
	 * @return the handlers
	 */
	public List<JobStatusChangeHandler> getHandlers() {
		return handlers;
	}

	/**
	 * @param handlers the handlers to set
	 */
	public void setHandlers(List<JobStatusChangeHandler> handlers) {
		this.handlers = handlers;
	}

	/**
	 * @param criticalStepNames the criticalStepNames to set
	 */
	public void setCriticalStepNames(String criticalStepNames) {
		this.criticalStepNames = criticalStepNames;
	}
	
}
