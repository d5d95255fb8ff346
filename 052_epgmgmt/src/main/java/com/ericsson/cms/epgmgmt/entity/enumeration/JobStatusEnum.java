/*
 * Lists job states with their display text and groups them: a job counts as in progress while it
 * is queuing, running or transferring.
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

public enum JobStatusEnum {
    /**
     * toString returns the display text, which differs from some constant names, for example
     * CANCELD prints Canceled and FAILDED prints Failed.
     */
    QUEUING("Queuing"), RUNNING("Running"), CANCELD("Canceled"), FAILDED("Failed"), SUSPENDED("Suspended"), TRANSFER(
            "Transfer"), COMPLETED("Completed"), CONFLICTED("Conflicted");

    private String name;

    private JobStatusEnum(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public static boolean isRunningOrTransferring(JobStatusEnum status) {
        return status == JobStatusEnum.RUNNING || status == JobStatusEnum.TRANSFER;
    }

    public static boolean isQueuing(JobStatusEnum status) {
        return status == JobStatusEnum.QUEUING;
    }

    /**
     * QUEUING, RUNNING and TRANSFER give true; every other state and null give false.
     */
    public static boolean isTaskStatusInProceeding(JobStatusEnum status) {
        return JobStatusEnum.isRunningOrTransferring(status) || JobStatusEnum.isQueuing(status);
    }

    public boolean isRunningOrTransferring() {
        return JobStatusEnum.isRunningOrTransferring(this);
    }

    public boolean isQueuing() {
        return JobStatusEnum.isQueuing(this);
    }

    public boolean isTaskStatusInProceeding() {
        return JobStatusEnum.isRunningOrTransferring(this) || JobStatusEnum.isQueuing(this);
    }
}
