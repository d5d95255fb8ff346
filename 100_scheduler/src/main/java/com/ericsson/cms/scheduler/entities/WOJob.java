/*
 * Work-order schedule record: a template name, a priority and string work-order mapping
 * parameters, plus the scheduling fields name, rule, associated entity type and ids, and an active
 * flag, all as plain mutable properties.
 */
package com.ericsson.cms.scheduler.entities;

import java.util.Map;
import java.util.Set;

public class WOJob {

	private Long id;
	/**
	 * Kept apart from id; IWOScheduler looks schedules up by either value, through getSchedule and
	 * getScheduleByJobId.
	 */
	private Long jobId;
	private String templateName;
	private String priority;
	/**
	 * Stored as given, so changes a caller makes through the same map reference show up here too.
	 */
	private Map<String, String> woMappingParams;
	
	private String name;
	private ScheduleRule rule;
	private String associatedEntityType;
	private Set<Long> associatedEntities;
	/**
	 * A primitive boolean, so a new WOJob is inactive until setActive(true), whereas Job starts
	 * active.
	 */
	private boolean active;	
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getJobId() {
		return jobId;
	}
	public void setJobId(Long jobId) {
		this.jobId = jobId;
	}
	public String getTemplateName() {
		return templateName;
	}
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}
	public String getPriority() {
		return priority;
	}
	public void setPriority(String priority) {
		this.priority = priority;
	}
	public Map<String, String> getWoMappingParams() {
		return woMappingParams;
	}
	public void setWoMappingParams(Map<String, String> woMappingParams) {
		this.woMappingParams = woMappingParams;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ScheduleRule getRule() {
		return rule;
	}
	public void setRule(ScheduleRule rule) {
		this.rule = rule;
	}
	public String getAssociatedEntityType() {
		return associatedEntityType;
	}
	public void setAssociatedEntityType(String associatedEntityType) {
		this.associatedEntityType = associatedEntityType;
	}
	public Set<Long> getAssociatedEntities() {
		return associatedEntities;
	}
	public void setAssociatedEntities(Set<Long> associatedEntities) {
		this.associatedEntities = associatedEntities;
	}
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	
	
}
