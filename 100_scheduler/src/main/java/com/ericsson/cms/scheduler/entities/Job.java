/*
 * Mutable description of a scheduled job: its name, ScheduleRule, the type and ids of associated
 * entities and the ISchedulerCallback class to invoke, plus an active flag and a set of disabled
 * times.
 */
package com.ericsson.cms.scheduler.entities;

import com.ericsson.cms.scheduler.ISchedulerCallback;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"PMD.AvoidDuplicateLiterals", "PMD.TooManyFields", "PMD.TooManyMethods"})
public class Job {

	private Long id;
	private String name;
	private ScheduleRule rule;
	private String associatedEntityType;
	// Has no default, so it stays null until set, unlike disabledTimes.
	private Set<Long> associatedEntities;
	private String associationDescription;
	// Bounded to ISchedulerCallback implementations, the interface whose performAction takes a job
	// id, name, entity ids and entity type.
	private Class<? extends ISchedulerCallback> callbackClass;
	// New jobs start active, unlike WOJob, whose active flag defaults to false.
	private boolean active = true;
	// Starts as an empty HashSet so values can be added without a null check; setDisabledTimes can
	// replace it with any other set, null included.
	private Set<Long> disabledTimes = new HashSet<Long>();

	public Job() {
	}

	public Job(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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
	
	public String getAssociationDescription() {
		return associationDescription;
	}

	public void setAssociationDescription(String associationDescription) {
		this.associationDescription = associationDescription;
	}

	public Class<? extends ISchedulerCallback> getCallbackClass() {
		return callbackClass;
	}

	public void setCallbackClass(Class<? extends ISchedulerCallback> callbackClass) {
		this.callbackClass = callbackClass;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Set<Long> getDisabledTimes() {
		return disabledTimes;
	}
	
	public void setDisabledTimes(Set<Long> disabledTimes) {
		this.disabledTimes = disabledTimes;
	}

	@Override
	public String toString() {
		// An unset id or callback class prints as null; the rule and associated entities are left
		// out of the text.
		return id + " | " + name + " | " + callbackClass + " | " + active;
	}

}
