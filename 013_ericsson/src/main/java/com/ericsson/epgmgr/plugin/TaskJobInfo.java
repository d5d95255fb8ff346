/*
 * A serializable holder for one task run, read and written only through plain getters and setters
 * with no checks. taskId and partnerId are primitives and stay 0 until set, while the text and
 * date fields stay null.
 */
package com.ericsson.epgmgr.plugin;

import java.io.Serializable;
import java.util.Date;

/**
 * One execution of a task, as the plugins see it (IEPGTaskJobInfoManager): the task and its
 * partner, the run's identifier, start and end, and the folders and files it fetched, with
 * comments.
 */
public class TaskJobInfo implements Serializable {

    /**
     * Declared explicitly, so the serialized form's version does not change when the class is
     * recompiled.
     */
    private static final long serialVersionUID = 1L;

    private long taskId;
    private String taskName;
    private long partnerId;
    private String exeIdentify;
    /**
     * The setters store the caller's Date objects themselves, so later changes to those objects
     * show through here.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Folders and file names are each one string; nothing in this class splits or checks them.
     */
    private String folders;
    private String fileNames;
    private String comments;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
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

    public String getExeIdentify() {
        return exeIdentify;
    }

    public void setExeIdentify(String exeIdentify) {
        this.exeIdentify = exeIdentify;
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

    public String getFileNames() {
        return fileNames;
    }

    public void setFileNames(String fileNames) {
        this.fileNames = fileNames;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
