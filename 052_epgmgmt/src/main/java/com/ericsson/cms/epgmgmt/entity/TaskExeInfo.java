/*
 * Maps one row of TASK_EXE_INFO, a record of one run of a task, to a JPA entity keyed by the
 * embedded TaskExeInfoPK pair of task id and identify. The named queries read the runs of a task
 * or of a partner whose startDate lies between two dates, newest first by identify or by start
 * date. They also delete the runs of a task whose identify is at or after a given value. getTaskId
 * and getIdentify read through the embedded key, so that key must be set before either is called.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

@Entity
@Table(name = "TASK_EXE_INFO")
@NamedQueries({
	// The range queries bind START_DATE and END_DATE with >= and <=, so a run starting exactly on
	// either bound is included. The second delete keeps to the given partner and to task ids that
	// have a run by that partner under a Task whose formatName equals the literal in the subquery.
	@NamedQuery(name = "TaskExeInfo.queryByTaskId", query = "SELECT t FROM TaskExeInfo t WHERE t.taskExeInfoId.taskId = :TASK_ID"),
	@NamedQuery(name = "TaskExeInfo.queryByTaskDate_orderBy_identify", query = "SELECT t FROM TaskExeInfo t WHERE t.taskExeInfoId.taskId = :TASK_ID and t.startDate >= :START_DATE and t.startDate <= :END_DATE order by t.taskExeInfoId.identify desc"),
	@NamedQuery(name = "TaskExeInfo.queryByPartnerDate_orderBy_identify", query = "SELECT t FROM TaskExeInfo t WHERE t.partnerId = :PARTNER_ID and t.startDate >= :START_DATE and t.startDate <= :END_DATE order by t.taskExeInfoId.identify desc"),
	@NamedQuery(name = "TaskExeInfo.queryByTaskDate_orderBy_startDate", query = "SELECT t FROM TaskExeInfo t WHERE t.taskExeInfoId.taskId = :TASK_ID and t.startDate >= :START_DATE and t.startDate <= :END_DATE order by t.startDate desc"),
	@NamedQuery(name = "TaskExeInfo.deleteExeInfoAfterSpecificDate", query = "DELETE FROM TaskExeInfo t WHERE t.taskExeInfoId.taskId = :TASK_ID and t.taskExeInfoId.identify >= :SPECIFIC_DATE"),
	@NamedQuery(name = "TaskExeInfo.deleteRoviRecordsAfterSpecificDate", query = "DELETE from TaskExeInfo t WHERE t.taskExeInfoId.taskId in (SELECT tei.taskExeInfoId.taskId from TaskExeInfo tei, Task ta where tei.partnerId= :PARTNER_ID and ta.id=tei.taskExeInfoId.taskId and ta.formatName='ROVI') and t.taskExeInfoId.identify >= :SPECIFIC_DATE and t.partnerId= :PARTNER_ID")
})
public class TaskExeInfo {
    @EmbeddedId
    private TaskExeInfoPK taskExeInfoId;
    
    @Column(name = "TASK_NAME")
    private String taskName;
    // A primitive long, so a new entity whose partner was never set holds 0 rather than null.
    @Column(name = "PARTNER_ID")
    private long partnerId;

    @Column(name = "START_DATE")
    private Date startDate;
    @Column(name = "END_DATE")
    private Date endDate;
    @Column(name = "FOLDERS")
    private String folders;

    @Column(name = "FILE_NAMES")
    private String fileNames;

    @Column(name = "COMMENTS")
    private String comments;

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

    public String getFolders() {
        return folders;
    }

    public void setFolders(String folders) {
        this.folders = folders;
    }

    @Override
    public String toString() {
        // Reflection prints every field, the embedded key included, one field per line.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }

    public String getFileNames() {
        return fileNames;
    }

    public void setFileNames(String fileNames) {
        this.fileNames = fileNames;
    }

    // Delegates to the embedded key, so with a null taskExeInfoId this throws
    // NullPointerException.
    public long getTaskId() {
        return this.taskExeInfoId.getTaskId();
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    // Like getTaskId, reads from the key; this is the identify value the named queries sort by and
    // compare against SPECIFIC_DATE.
    public String getIdentify() {
        return this.taskExeInfoId.getIdentify();
    }

    public TaskExeInfoPK getTaskExeInfoId() {
        return taskExeInfoId;
    }

    public void setTaskExeInfoId(TaskExeInfoPK taskExeInfoId) {
        this.taskExeInfoId = taskExeInfoId;
    }

}
