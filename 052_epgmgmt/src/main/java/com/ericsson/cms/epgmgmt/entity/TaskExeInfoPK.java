/*
 * Holds the two-column composite key of TaskExeInfo, TASK_ID and IDENTIFY. Equality and hashing
 * both use the two columns, with identify compared null-safely, so keys that hold equal values
 * identify the same entity.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class TaskExeInfoPK implements Serializable {

    private static final long serialVersionUID = 5502208818669416310L;

    @Column(name = "TASK_ID")
    private long taskId;
    @Column(name = "IDENTIFY")
    private String identify;

    /**
     * JPA needs the no-argument constructor to build keys when it loads rows.
     */
    public TaskExeInfoPK() {
    }

    public TaskExeInfoPK(long taskId, String identify) {
        this.taskId = taskId;
        this.identify = identify;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TaskExeInfoPK)) {
            return false;
        }
        TaskExeInfoPK other = (TaskExeInfoPK) obj;
        return taskId == other.taskId
                && (identify == null ? other.identify == null : identify.equals(other.identify));
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by xoring its two halves; taskId 5 with a null identify
        // gives 31 * 5 + 0 = 155.
        int result = (int) (taskId ^ (taskId >>> 32));
        return 31 * result + (identify == null ? 0 : identify.hashCode());
    }

}
