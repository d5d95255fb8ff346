/*
 * Records one run of a job: the time it was first planned for, the time it actually ran, and
 * enabled, finished and stale flags, plus a map of named blobs. The map starts empty and is edited
 * in place through putValue, removeValue and removeAllData.
 */
package com.ericsson.cms.scheduler.entities;

import java.sql.Blob;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Job executions history entity
 * 
 */
public class PastExecution {

	private Long id;
	private Job job;

	private Date originalExecutionTime;

	private Date executionTime;

	private boolean finished;

	private boolean enabled;

	private boolean stale;

	// For blob types
	private Map<String, Blob> data = new HashMap<String, Blob>();;

	public PastExecution(){
		
	}
	
	/**
	 * Leaves id null and finished and stale false; the executed time is stored as executionTime.
	 */
	public PastExecution(Job job, Date originalExecutionTime, Date executedTime, boolean enabled){
		this.job = job;
		this.originalExecutionTime = originalExecutionTime;
		this.executionTime = executedTime;
		this.enabled = enabled;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Job getJob() {
		return job;
	}

	public void setJob(Job job) {
		this.job = job;
	}

	public Date getOriginalExecutionTime() {
		return originalExecutionTime;
	}

	public void setOriginalExecutionTime(Date originalExecutionTime) {
		this.originalExecutionTime = originalExecutionTime;
	}

	public Date getExecutionTime() {
		return executionTime;
	}

	public void setExecutionTime(Date executedTime) {
		this.executionTime = executedTime;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public Map<String, Blob> getData() {
		return data;
	}

	/**
	 * A null map does not replace the field: the current map is cleared instead, so data never
	 * becomes null and getValue keeps working.
	 */
	public void setData(Map<String,Blob> data) {
		if(data == null) {
			this.removeAllData();
			return;
		}
		this.data = data;
	}

	public void removeAllData() {
		this.data.clear();
	}

	public Blob getValue(String key) {
		return this.data.get(key);
	}

	/**
	 * Returns the blob stored before under this key, or null if there was none.
	 */
	public Blob putValue(String key, Blob value) {
		return this.data.put(key, value);
	}

	public Blob removeValue(String key) {
		return this.data.remove(key);
	}

	public boolean isStale() {
		return stale;
	}

	public void setStale(boolean stale) {
		this.stale = stale;
	}
}
