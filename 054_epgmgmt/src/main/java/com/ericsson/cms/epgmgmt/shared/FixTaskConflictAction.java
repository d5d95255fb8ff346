/*
 * Holds a task id and a list of fixing-data strings as an Action typed to an IntResult, next to
 * four public int codes.
 */
package com.ericsson.cms.epgmgmt.shared;

import java.util.ArrayList;
import java.util.List;

public class FixTaskConflictAction implements Action<IntResult> {

    public static final int ERROR = 0;

    public static final int OK = 1;

    public static final int ALL_FIXED = 2;

    public static final int FIXING_OUTOFDATE = 3;

    private long taskId;

    /**
     * Starts as an empty list, so the getter returns a non-null list until setFixingData stores
     * another reference.
     */
    private List<String> fixingData = new ArrayList<>();

    public FixTaskConflictAction(long taskId) {
        this.taskId = taskId;
    }

    /**
     * The no-argument constructor leaves taskId at 0.
     */
    public FixTaskConflictAction() {
    }

    public long getTaskId() {
        return taskId;
    }

    public List<String> getFixingData() {
        return fixingData;
    }

    public void setFixingData(List<String> fixingData) {
        this.fixingData = fixingData;
    }

    /**
     * Returns this so calls can chain, as in new FixTaskConflictAction().setTaskId(5).
     */
    public FixTaskConflictAction setTaskId(long taskId) {
        this.taskId = taskId;
        return this;
    }

}
