/*
 * Carries one numeric task id to ask for a BooleanResult; setTaskId returns this for chaining.
 */
package com.ericsson.cms.epgmgmt.shared;

public class IsTaskEnableInDbAction implements Action<BooleanResult> {

    private long taskId;

    /**
     * taskId stays 0 until setTaskId runs.
     */
    public IsTaskEnableInDbAction() {
		// Intentionally empty, do not delete
	}

    public IsTaskEnableInDbAction(long taskId) {
        this.taskId = taskId;
    }

    public long getTaskId() {
        return taskId;
    }

    public IsTaskEnableInDbAction setTaskId(long taskId) {
        this.taskId = taskId;
        return this;
    }
}
