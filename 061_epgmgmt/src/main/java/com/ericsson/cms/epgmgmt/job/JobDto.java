package com.ericsson.cms.epgmgmt.job;

import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Setters return this so they can be chained.
 */
public class JobDto{

	private long taskId;
	private TaskTypeEnum type;
	private long partnerId;
	private Date start;
	private Date end;
	/**
	 * Starts as an empty map; setContext replaces the map itself, and it may be set to null.
	 */
	private Map<String, Object> context = new HashMap<String, Object>();
	
	/**
	 * triggerType;
	 */
	private TaskTriggerTypeEnum triggerType;

	/**
	 * @return the taskId
	 */
	public long getTaskId() {
		return taskId;
	}

	/**
	 * @param taskId the taskId to set
	 */
	public JobDto setTaskId(long taskId) {
		this.taskId = taskId;
		return this;
	}

	/**
	 * @return the context
	 */
	public Map<String, Object> getContext() {
		return context;
	}

	/**
	 * @param context the context to set
	 */
	public JobDto setContext(Map<String, Object> context) {
		// Stores the caller's map, not a copy.
		this.context = context;
		return this;
	}

	/**
	 * @return the type
	 */
	public TaskTypeEnum getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public JobDto setType(TaskTypeEnum type) {
		this.type = type;
		return this;
	}

	/**
	 * @return the start
	 */
	public Date getStart() {
		return start;
	}

	/**
	 * @param start the start to set
	 */
	public JobDto setStart(Date start) {
		this.start = start;
		return this;
	}

	/**
	 * @return the end
	 */
	public Date getEnd() {
		return end;
	}

	/**
	 * @param end the end to set
	 */
	public JobDto setEnd(Date end) {
		this.end = end;
		return this;
	}

	/**
	 * @return the partnerId
	 */
	public long getPartnerId() {
		return partnerId;
	}

	/**
	 * @param partnerId the partnerId to set
	 */
	public JobDto setPartnerId(long partnerId) {
		this.partnerId = partnerId;
		return this;
	}

	/**
	 * @return the triggerType
	 */
	public TaskTriggerTypeEnum getTriggerType() {
		return triggerType;
	}

	/**
	 * @param triggerType the triggerType to set
	 */
	public JobDto setTriggerType(TaskTriggerTypeEnum triggerType) {
		this.triggerType = triggerType;
		return this;
	}
	
}
