/*
 * Asks whether the job with the given String id can be cancelled, answered with a BooleanResult.
 */
package com.ericsson.cms.epgmgmt.shared;

public class IsJobCancellableAction implements Action<BooleanResult> {

    private String jobId;

    /**
     * jobId stays null.
     */
    public IsJobCancellableAction() {}

    public IsJobCancellableAction(String jobId) {
        this.jobId = jobId;
    }

    public String getJobId() {
		return jobId;
	}

    /**
     * Returns this for chaining.
     */
    public IsJobCancellableAction setJobId(String jobId) {
        this.jobId = jobId;
        return this;
    }
}
