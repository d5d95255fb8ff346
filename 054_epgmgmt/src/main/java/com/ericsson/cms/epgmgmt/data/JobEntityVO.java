/*
 * Turns a job record into the task_status XML for a task. The two-argument constructor copies the
 * job through the setters. It turns enum-like values into strings with toString and dates into
 * "yyyy-MM-dd HH:mm:ss" text via CalendarUtil, and it takes the task uuid as a separate argument
 * rather than from the job. Several properties are @XmlTransient, so only job_id, task_id,
 * start_time, end_time, status, trigger_time, error_message, error_key and progress_in_percentage
 * reach the XML.
 */
package com.ericsson.cms.epgmgmt.data;

import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.utility.time.CalendarUtil;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "task_status")
public class JobEntityVO {
    
    /**
     * The no-argument constructor lets JAXB create instances when unmarshalling.
     */
    public JobEntityVO(){
    	
    }
    public JobEntityVO(JobEntity j,String taskUuid){
        // A null job gives an object whose only set field is errorMessage. taskUuid stays null
        // even though one was passed, so the XML holds the message and a progress of 0.
        if(j == null){
            setErrorMessage("This task had never been executed.");
            return;
        }
        
        setId(j.getId());
        setTaskUuid(taskUuid);
        setTaskName(j.getTaskName());
        // Type and status are checked for null before toString, so a job missing them gives a null
        // string, which JAXB omits, instead of throwing.
        setType(j.getType() == null ? null : j.getType().toString());
        // Each date is formatted only when present. A missing date leaves the field null, and the
        // matching time element is absent from the XML.
        if(j.getStartDate() != null){
            setStartDate(CalendarUtil.parseDateToString(j.getStartDate(), "yyyy-MM-dd HH:mm:ss"));
        }
        if(j.getEndDate() != null){
            setEndDate(CalendarUtil
                    .parseDateToString(j.getEndDate(), "yyyy-MM-dd HH:mm:ss"));
        }
        
        setStatus(j.getStatus() == null ? null : j.getStatus().toString());
        setTriggerBy(j.getTriggerBy());
        
        if(j.getTriggerDate() != null){
            setTriggerDate(CalendarUtil
                .parseDateToString(j.getTriggerDate(), "yyyy-MM-dd HH:mm:ss"));
        }
        
        // Error message and key are copied as they are, so a job without errors overwrites nothing
        // set earlier and leaves both elements out.
        setErrorMessage(j.getErrorMessage());
        setErrorKey(j.getErrorKey());
        setStepInfo(j.getStepInfo());
        setParameters(j.getParameters());
        if(j.getTriggerType() != null){
            setTriggerType(j.getTriggerType() == null ? null : j.getTriggerType()
                    .toString());
		}
        setRunOn(j.getRunOn());
        setComments(j.getComments());
        setProgress(j.getProgress());
    }
    
    @XmlElement(name = "job_id")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    
	@XmlElement(name = "task_id")
    public String getTaskUuid() {
		return taskUuid;
	}
	public void setTaskUuid(String taskUuid) {
		this.taskUuid = taskUuid;
	}

	
    /**
     * Transient properties are still filled and can be read from Java code, but JAXB skips them
     * when marshalling.
     */
    @XmlTransient
    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    @XmlTransient
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @XmlElement(name = "start_time")
    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    @XmlElement(name = "end_time")
    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    @XmlElement
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @XmlTransient
    public String getTriggerBy() {
        return triggerBy;
    }

    public void setTriggerBy(String triggerBy) {
        this.triggerBy = triggerBy;
    }

    @XmlElement(name = "trigger_time")
    public String getTriggerDate() {
        return triggerDate;
    }

    public void setTriggerDate(String triggerDate) {
        this.triggerDate = triggerDate;
    }

    @XmlElement(name = "error_message")
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @XmlElement(name = "error_key")
    public String getErrorKey() {
        return errorKey;
    }

    public void setErrorKey(String errorKey) {
        this.errorKey = errorKey;
    }

    @XmlTransient
    public String getStepInfo() {
        return stepInfo;
    }

    public void setStepInfo(String stepInfo) {
        this.stepInfo = stepInfo;
    }

    @XmlTransient
    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    @XmlTransient
    public String getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    @XmlTransient
    public String getRunOn() {
        return runOn;
    }

    public void setRunOn(String runOn) {
        this.runOn = runOn;
    }

    @XmlTransient
    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    
    /**
     * Progress is a primitive int, so it is always written, as 0 when never set.
     */
    @XmlElement(name = "progress_in_percentage")
    public int getProgress() {
        return progress;
    }


    public void setProgress(int progress) {
        this.progress = progress;
    }


    private String id;
    private String taskUuid;
    private String taskName;
    private String type;
    private String startDate;
    private String endDate;
    private String status;
    private String triggerBy;
    private String triggerDate;
    private String errorMessage;
    private String errorKey;
    private String stepInfo;
    private String parameters;
    private String triggerType;
    private String runOn;
    private String comments;
    private int progress;
}
