/*
 * One planned run of a Job at a given execution time, with a flag saying whether that single run
 * is enabled.
 */
package com.ericsson.cms.scheduler.entities;

import java.util.Date;

@SuppressWarnings("PMD.UnnecessaryConstructor")
public class FutureExecution {

	private Job job;
	private Date executionTime;
	private boolean enabled;
	
	public FutureExecution() {
	}
	
	/**
	 * Runs built this way start enabled, whereas the no-argument constructor leaves enabled false.
	 */
	public FutureExecution(Job job, Date execTime) {
		this.job = job;
		executionTime = execTime;
		enabled = true;
	}

	public Job getJob() {
		return job;
	}

	public void setJob(Job job) {
		this.job = job;
	}

	public Date getExecutionTime() {
		return executionTime;
	}

	public void setExecutionTime(Date executionTime) {
		this.executionTime = executionTime;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
}
