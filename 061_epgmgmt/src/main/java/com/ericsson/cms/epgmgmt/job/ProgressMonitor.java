/*
 * Receives percentage progress for a job step; AbstractManageableProcessor implements it.
 */
package com.ericsson.cms.epgmgmt.job;

public interface ProgressMonitor {

	/**
	 * Set progress.
	 * 
	 * @param percentage
	 *            ,0-100
	 */
	public void setProgress(int percentage);

    String getStepName();

    String getJobId();
}
