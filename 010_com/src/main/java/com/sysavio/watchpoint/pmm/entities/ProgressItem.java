/*
 * Plain serializable record of one history entry of a title. It is linked by id to its title and,
 * optionally, to a schedule, and it records who caused the entry and whether it succeeded.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * One step in the history of a title: what happened, when, and who did it.
 */
public class ProgressItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	/**
	 * Holds the title's id, not the Title object.
	 */
	private Long titleId;
	private String name;
	private String description;
	private Date timestamp;
	private String componentName;
	private String entityName;
	private String sourceId;
	/**
	 * A boxed Long, so it may stay null, unlike the two boolean flags.
	 */
	private Long scheduleId;
	/**
	 * A new item counts as successful and active until set otherwise, so an item built with no
	 * further calls reports a successful, active step.
	 */
	private boolean success = true;
	private boolean isActive = true;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getTitleId() {
		return titleId;
	}

	public void setTitleId(Long titleId) {
		this.titleId = titleId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	/**
	 * The boolean getter is named getIsActive, not isActive, so the bean property is named
	 * isActive.
	 */
	public boolean getIsActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public Long getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(Long scheduleId) {
		this.scheduleId = scheduleId;
	}

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
