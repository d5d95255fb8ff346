/*
 * Records one execution of a task as a row of EPG_JOB, readable through the JPA named queries
 * declared on the class and writable to XML through JAXB. The row points at its partner and task
 * only by numeric ids, not by entity associations, and carries the task name, timing, progress,
 * error text and the node it runs on. Status, task type and trigger type are stored as enum names,
 * which is what lets the queries compare status with plain string literals. With
 * XmlAccessType.NONE, only fields marked @XmlElement appear in XML; step info, parameters, run
 * node and comments stay out.
 */
package com.ericsson.cms.epgmgmt.entity;

import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

@Entity
@Table(name = "EPG_JOB")
@NamedQueries({
        // Jobs of one type and partner that started strictly after START_DATE, newest first.
        // findLatestJob matches every job of the task whose start date equals that task's maximum,
        // so two jobs starting at the same instant both come back. removeExpiredJobs is a bulk
        // delete of rows started strictly before START_DATE; as a JPQL bulk statement it bypasses
        // entities already loaded. isPartnerJobRunning returns a count, not a boolean, of the
        // partner's jobs in RUNNING.
        @NamedQuery(name = "JobEntity.findRecentJobs", query = "SELECT j "
                + "FROM JobEntity j " + "WHERE j.type = :TYPE "
                + "AND j.partnerId = :PARTNER_ID "
                + "AND j.startDate > :START_DATE "
                + "ORDER BY j.startDate DESC"),
        @NamedQuery(name = "JobEntity.findAll", query = "SELECT j FROM JobEntity j"),
        @NamedQuery(name = "JobEntity.findLatestJob", query = "SELECT j FROM JobEntity j WHERE j.taskId = :TASK_ID and j.startDate = (select max(jj.startDate) FROM JobEntity jj WHERE jj.taskId = j.taskId) "),
        @NamedQuery(name = "JobEntity.findFinishedJobs", query = "SELECT j FROM JobEntity j WHERE j.status = 'COMPLETED' and j.taskId = :TASK_ID order by j.endDate desc"),
        @NamedQuery(name = "JobEntity.findUnfinishedJobs", query = "SELECT j FROM JobEntity j WHERE j.status NOT IN ('COMPLETED', 'CANCELD', 'FAILDED')"),
        @NamedQuery(name = "JobEntity.findUnfinishedJobsForNode", query = "SELECT j FROM JobEntity j WHERE j.runOn = :IP AND j.status NOT IN ('COMPLETED', 'CANCELD', 'FAILDED')"),
        @NamedQuery(name = "JobEntity.findJobsBySpecifyDate", query = "SELECT j FROM JobEntity j WHERE j.taskId = :TASK_ID and j.startDate >= :START_DATE and j.startDate <= :END_DATE order by j.startDate desc"),
        @NamedQuery(name = "JobEntity.removeExpiredJobs", query = "DELETE FROM JobEntity j WHERE j.startDate < :START_DATE"),
        @NamedQuery(name = "JobEntity.findJobsForTask", query = "SELECT j FROM JobEntity j WHERE j.taskId = :TASK_ID and j.status in (:STATUS_LIST) ORDER BY j.startDate DESC"),
        @NamedQuery(name = "JobEntity.isPartnerJobRunning", query = "SELECT count(j) FROM JobEntity j WHERE j.partnerId = :PARTNER_ID and j.status = 'RUNNING'"), })
@XmlAccessorType(XmlAccessType.NONE)
public class JobEntity {

    // No generator is declared, so the caller must assign the id before persisting.
    @Id
    @Column(name = "JOB_ID")
    @XmlElement
    private String id;

    // Plain numeric link to the partner; a primitive, so an unset value reads as 0 rather than
    // null.
    @Column(name = "PARTNER_ID")
    @XmlElement
    private long partnerId;

    @Column(name = "TASK_ID")
    @XmlElement
    private long taskId;

    @Column(name = "TASK_NAME")
    @XmlElement
    private String taskName;

    // Stored by name, so renaming an enum constant breaks rows already written.
    @Enumerated(EnumType.STRING)
    @Column(name = "TYPE")
    @XmlElement
    private TaskTypeEnum type;

    @Column(name = "START_DATE")
    @XmlElement
    private Date startDate;

    @Column(name = "END_DATE")
    @XmlElement
    private Date endDate;

    // Stored by name; the named queries compare it with literal names such as COMPLETED and
    // RUNNING, so those constant names must match.
    @Column(name = "STATUS")
    @Enumerated(EnumType.STRING)
    @XmlElement
    private JobStatusEnum status;


    @Column(name = "TRIGGER_BY")
    @XmlElement
    private String triggerBy;


    @Column(name = "TRIGGER_DATE")
    @XmlElement
    private Date triggerDate;


    @Column(name = "ERROR_MESSAGE")
    @XmlElement
    private String errorMessage;


    @Column(name = "ERROR_KEY")
    @XmlElement
    private String errorKey;


    // Primitive int, so a job that never reported progress reads 0.
    @Column(name = "PROGRESS")
    @XmlElement
    private int progress;

    @Column(name = "STEP_INFO")
    private String stepInfo;

    @Column(name = "PARAMETERS")
    private String parameters;

    @Column(name = "TRIGGER_TYPE")
    @Enumerated(EnumType.STRING)
    @XmlElement
    private TaskTriggerTypeEnum triggerType;

    // Indicate which node running this task
    @Column(name = "RUN_ON")
    private String runOn;

    @Column(name = "COMMENTS")
    private String comments;


    public JobEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public long getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(long partnerId) {
        this.partnerId = partnerId;
    }

    public TaskTypeEnum getType() {
        return type;
    }

    public void setType(TaskTypeEnum type) {
        this.type = type;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public JobStatusEnum getStatus() {
        return status;
    }

    public void setStatus(JobStatusEnum status) {
        this.status = status;
    }

    public String getTriggerBy() {
        return triggerBy;
    }

    public void setTriggerBy(String triggerBy) {
        this.triggerBy = triggerBy;
    }

    public Date getTriggerDate() {
        return triggerDate;
    }

    public void setTriggerDate(Date triggerDate) {
        this.triggerDate = triggerDate;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        // Caps the stored text at 200 bytes of the platform default encoding: the string is
        // encoded, and when longer than 200 bytes the first 200 are decoded back. For example, a
        // 250-character ASCII message keeps its first 200 characters; with multi-byte characters
        // fewer characters survive. Null passes through unchanged.
        if (errorMessage != null) {
            byte[] b = errorMessage.getBytes();
            if (b.length > 200) {
                errorMessage = new String(b, 0, 200);
            }
        }
        this.errorMessage = errorMessage;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getStepInfo() {
        return stepInfo;
    }

    public void setStepInfo(String stepInfo) {
        this.stepInfo = stepInfo;
    }

    // Lists every field through reflection, one per line, including those kept out of XML.
    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this,
                ToStringStyle.MULTI_LINE_STYLE);
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public TaskTriggerTypeEnum getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(TaskTriggerTypeEnum triggerType) {
        this.triggerType = triggerType;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    // Node identifier the job runs on; findUnfinishedJobsForNode matches it against the IP
    // parameter.
    public String getRunOn() {
        return runOn;
    }

    public void setRunOn(String runOn) {
        this.runOn = runOn;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getErrorKey() {
        return errorKey;
    }

    public void setErrorKey(String errorKey) {
        this.errorKey = errorKey;
    }

}
