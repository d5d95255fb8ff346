/*
 * Holds the runtime state of one run of a task: a JobEntity, the ordered steps, the current step,
 * a cancel flag, a shared context map and messages. Processors call stepStart, then
 * setCurStepProgress, then stepEnd or stepError. Each change updates the entity and notifies the
 * registered status-change handlers. Optional step weights turn the current step's percentage into
 * whole-job progress. buildStepInfo stores the steps as JSON in the entity and loadSteps reads
 * them back.
 */
package com.ericsson.cms.epgmgmt.job;

import com.ericsson.cms.epgmgmt.camel.processor.AbstractPluginProcessor;
import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.endpoint.TransferStatus;
import com.ericsson.cms.epgmgmt.endpoint.TransferStatusBuilder;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.job.handler.JobStatusChangeHandler;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Job implements IJob {
    public static final String LACK_FILE = "Lack_File";

    private static Logger logger = LoggerFactory.getLogger(Job.class);

    /**
     * Excluded from Java serialization; step history is kept instead as the JSON step info on the
     * entity.
     */
    private final transient List<JobStep> steps = new ArrayList<>();

    private transient JobStep currentStep;

    private JobEntity jobEntity;

    private final transient ObjectMapper mapper = new ObjectMapper();

    /**
     * volatile so a cancel set by one thread is seen by the thread whose processor polls
     * isCanceled.
     */
    private volatile boolean isCanceled = false;

    private final List<MessageEntry> messages = new ArrayList<>();

    private final Task task;

    private List<JobStepWeight> stepWeights;

    private final Map<String, Object> context = new HashMap<>();

    private List<JobStatusChangeHandler> handlers;

    /**
     * A comma- or semicolon-separated list of names of steps that may not be canceled.
     */
    private String criticalStepNames;

    /**
     * The task must have a partner. A new job starts QUEUING, and its parameters hold the task id
     * as a string.
     */
    public Job(Task task) {
        jobEntity = new JobEntity();
        jobEntity.setType(task.getType());
        jobEntity.setTaskId(task.getId());
        jobEntity.setTaskName(task.getName());
        jobEntity.setPartnerId(task.getPartner().getId());
        jobEntity.setStartDate(new Date());
        jobEntity.setTriggerType(task.getTriggerType());
        jobEntity.setParameters(String.valueOf(task.getId()));
        jobEntity.setStatus(JobStatusEnum.QUEUING);
        this.task = task;
    }

    public Job(Task task, List<JobStatusChangeHandler> handlers) {
        this(task);
        this.handlers = handlers;
    }

    public List<JobStep> getSteps() {
        // Returns a copy, so callers cannot add or remove steps through it.
        return new LinkedList<>(steps);
    }

    public void addStep(JobStep jobStep) {
        steps.add(jobStep);
    }

    public JobStep getCurrentStep() {
        return currentStep;
    }

    public void stepStart(String stepName, Processor processor) {
        JobStep step = new JobStep();
        step.setStartDate(new Date());
        step.setProgress(0);
        step.setStatus(JobStatusEnum.RUNNING);
        step.setStepName(stepName);
        // Steps started by other processors, or with null, carry no processor, which makes
        // isCancellable return true for them.
        if (processor instanceof AbstractManageableProcessor) {
            step.setProcessor((AbstractManageableProcessor) processor);
        }
        // The id equals the step's index in the list: the first step gets 0 and the second gets 1.
        step.setId(steps.size());
        steps.add(step);
        currentStep = step;
        fireChangeEvent();
    }

    @Override
    public void stepStart(String stepName) {
        stepStart(stepName, null);
    }

    @Override
    public void stepEnd(String warningMessage) {
        finishStep(JobStatusEnum.COMPLETED, warningMessage);
    }

    public void stepError(String errorMessage) {
        finishStep(JobStatusEnum.FAILDED, errorMessage);
    }

    private void finishStep(JobStatusEnum status, String message) {
        // With no current step, for example right after a restore, the last step is finished; with
        // no steps at all, only a warning is logged.
        if (null == currentStep) {
            if (steps.isEmpty()) {
                logger.warn("ending step for no start info retry steps");
                return;
            }
            currentStep = steps.get(steps.size() - 1);
        }

        currentStep.setEndDate(new Date());
        // A canceled job marks the step CANCELD whatever status was asked for.
        currentStep.setStatus(isCanceled() ? JobStatusEnum.CANCELD : status);
        currentStep.setProgress(100);
        currentStep.setErrorMessage(message);
        // Dropping the processor stops cancel from reaching a finished step and makes the step
        // cancellable.
        currentStep.setProcessor(null);
        computeWholeProgress();
        fireChangeEvent();
    }

    public void setCurStepProgress(int percentage) {
        // stepStart or loadSteps must come first; a null current step throws NullPointerException
        // here and in getStepName.
        currentStep.setProgress(percentage);
        computeWholeProgress();
        fireChangeEvent();
    }

    public String getStepName() {
        return currentStep.getStepName();
    }

    public JobStep getStep(String stepName) {
        JobStep result = null;
        for (JobStep step : steps) {
            // If names repeat, the first step with the matching name is returned.
            if (StringUtils.equals(stepName, step.getStepName())) {
                result = step;
                break;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this,
                ToStringStyle.MULTI_LINE_STYLE);
    }

    public void buildStepInfo() {
        String stepsJson = "";
        try {
            // Turning this off lets steps with no serializable properties become {} instead of
            // failing. On failure, the stored step info is left unchanged.
            mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
            stepsJson = mapper.writeValueAsString(steps);
            getJobEntity().setStepInfo(stepsJson);
        } catch (IOException e) {
            logger.error("Can't serilize the job step", e);
        }
    }

    public void loadSteps() {
        if (getJobEntity().getStepInfo() == null) {
            return;
        }
        try {

            List<JobStep> stepList = mapper.readValue(getJobEntity()
                            .getStepInfo(),
                    mapper.getTypeFactory().constructCollectionType(
                            List.class, JobStep.class));
            // Loaded steps are appended to any existing ones, and the current step is only set if
            // none is set yet.
            steps.addAll(stepList);
            if (currentStep == null && !steps.isEmpty()) {
                currentStep = steps.get(steps.size() - 1);
            }
        } catch (IOException e) {
            logger.error("Can't unmarshall the job step", e);
        }

    }


    @Override
    public JobEntity getJobEntity() {
        return jobEntity;
    }

    @Override
    public void setJobEntity(JobEntity jobEntity) {
        this.jobEntity = jobEntity;
    }

    @Override
    public String getId() {
        return jobEntity == null ? null : jobEntity.getId();
    }

    @Override
    public void cancel() {
        // The flag is set first, so processors that poll see it before the processor's own cancel
        // hook runs.
        isCanceled = true;
        getJobEntity().setEndDate(new Date());

        if ((getCurrentStep() != null)
                && (getCurrentStep().getProcessor() != null)) {
            getCurrentStep().getProcessor().cancel();
        }

        // Only a queued job is marked canceled here. A running job gets that status from its
        // processor once the processor notices the flag.
        if (JobStatusEnum.isQueuing(getJobEntity().getStatus())) {
            setStatus(JobStatusEnum.CANCELD);
        }
    }

    @Override
    public boolean isCancellable() {
        JobStep jobStep = this.getCurrentStep();
        if ((jobStep == null) || (jobStep.getProcessor() == null)) {
            return true;
        }
        // Exact match against each name in the joined name list, so "Pars" does not match
        // "Parse,Publish". A null list matches nothing.
        boolean isCriticalStep = this.isCriticalStepName(jobStep.getStepName());
        if (isCriticalStep) {
            return false;
        }

        AbstractManageableProcessor currentProcessor = jobStep.getProcessor();
        // Plugin processors decide for themselves; any other non-critical processor can be
        // canceled.
        boolean isPluginProcessor = currentProcessor instanceof AbstractPluginProcessor;
        if (!isPluginProcessor) {
            return true;
        } else {
            return ((AbstractPluginProcessor) currentProcessor).isCancellable();
        }
    }

    private boolean isCriticalStepName(String stepName) {
        // For example, "Parse; Publish" splits into "Parse" and " Publish", and the trim lets
        // "Publish" match. Adjacent separators produce no empty names.
        for (String name : StringUtils.split(StringUtils.defaultString(criticalStepNames), ",;")) {
            if (StringUtils.equals(StringUtils.trim(name), stepName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the step's weighted share to its base. For example, base 30, weight 40 and a step at
     * 50% give 30 + (int)(40*50/100f) = 50. A step with no weight entry leaves job progress
     * unchanged.
     */
    private void computeWholeProgress() {
        if (stepWeights == null) {
            return;
        }
        for (JobStepWeight stepWeight : stepWeights) {
            if (StringUtils.equals(stepWeight.getStepName(),
                    currentStep.getStepName())) {
                setProgress(stepWeight.getCurrentProgress()
                        + (int) (stepWeight.getWeight()
                        * currentStep.getProgress() / 100f));
                break;
            }
        }
    }

    private void fireChangeEvent() {
        // Without handlers, changes only update the entity.
        if (handlers == null) {
            return;
        }
        for (JobStatusChangeHandler handler : handlers) {
            handler.onChange(this);
        }
    }

    public void setProgress(int totalProgress) {
        jobEntity.setProgress(totalProgress);
        fireChangeEvent();
    }

    @Override
    public void setStatus(JobStatusEnum status) {
        // An event fires only when the status actually changes.
        if (status != jobEntity.getStatus()) {
            jobEntity.setStatus(status);
            fireChangeEvent();
        }
    }

    public int getProgress() {
        return jobEntity.getProgress();
    }

    @Override
    public boolean isCanceled() {
        return isCanceled;
    }

    public List<MessageEntry> getMessages() {
        return messages;
    }

    @Override
    public Task getTask() {
        return task;
    }

    public String getTaskName() {
        return task == null ? null : task.getName();
    }

    public void setStepWeight(List<JobStepWeight> stepWeights) {
        this.stepWeights = stepWeights;
    }

    @Override
    public Map<String, Object> getContext() {
        return context;
    }

    public List<JobStatusChangeHandler> getHandlers() {
        return handlers;
    }

    public void setHandlers(List<JobStatusChangeHandler> handlers) {
        this.handlers = handlers;
    }

    public void setCriticalStepNames(String criticalStepNames) {
        this.criticalStepNames = criticalStepNames;
    }

    @Override
    public String getIdString() {
        throw new RuntimeException("Not implelment yet");
    }

    @Override
    public String getDefaultEndPointFile() {
        String fileName = null;

        if (getTask() != null && getTask().getEndpoint() != null) {
            fileName = getTask().getEndpoint().getFileName();
        }

        return fileName;
    }

    @Override
    public Endpoint getBackupEndpoint() {
        return getTask() != null ? getTask().getBackupEndpoint() : null;
    }

    @Override
    public String getJobEntityErrorKey() {
        return getJobEntity() != null ? getJobEntity().getErrorKey() : null;
    }

    @Override
    public String getJobEntityErrorMsg() {
        return getJobEntity() != null ? getJobEntity().getErrorMessage() : null;
    }

    @Override
    public void setJobEntityErroKey(String errorKey) {
        getJobEntity().setErrorKey(errorKey);
    }

    @Override
    public void setJobEntityErrorMsg(String msg) {
        getJobEntity().setErrorMessage(msg);
    }

    @Override
    public boolean isFailedToAuth() {
        return getJobEntityErrorKey() != null
                && getJobEntityErrorKey().equals(
                "ERR_FAILED_TO_AUTHENTICATE");
    }

    public void buildErrorInfo(Throwable exception) {
        // The first error key wins, so a key already set, such as the one from cancelJob, is not
        // overwritten by a generic connection error.
        if (getJobEntityErrorKey() == null) {
            TransferStatus status = TransferStatusBuilder
                    .createConnectionError(exception);
            getJobEntity().setErrorKey(status.getErrorKey());
            getJobEntity().setErrorMessage(status.getMsg());
        }
    }

    @Override
    public boolean isFailedStatus() {
        return JobStatusEnum.FAILDED == jobEntity.getStatus();
    }

}
