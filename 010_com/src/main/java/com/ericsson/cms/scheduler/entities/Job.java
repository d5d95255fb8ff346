/*
 * Data holder for a scheduled job: an id and name, the ScheduleRule that sets its timing, a typed
 * set of associated entity ids with a description, a callback class name, an active flag and a set
 * of disabled times. Values come in through the no-argument or id constructor and the setters, and
 * nothing in the class reads them except the getters and toString. The getters return the stored
 * sets themselves, so changes made through them alter the job.
 */
package com.ericsson.cms.scheduler.entities;

import java.util.HashSet;
import java.util.Set;

/**
 * Job object for CMS scheduling.
 */
public class Job {
    private Long id;
    private String name;
    private ScheduleRule rule;
    private String associatedEntityType;
    /**
     * Stays null until setAssociatedEntities is called, unlike disabledTimes.
     */
    private Set<Long> associatedEntities;
    private String associationDescription;
    private String callbackClass;
    private boolean active = true;
    /**
     * Starts as an empty set rather than null, so callers can add to it directly; setDisabledTimes
     * may replace it, null included.
     */
    private Set<Long> disabledTimes = new HashSet<Long>();
    
    public Job(){}

    public Job(Long id){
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

    public String getCallbackClass() {
        return callbackClass;
    }

    public void setCallbackClass(String callbackClass) {
        this.callbackClass = callbackClass;
    }
    
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active){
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
        StringBuilder builder = new StringBuilder();
        // For example, id 5 and name nightly give [5 | nightly]; a null id or name prints as null.
        builder.append('[').append(id).append(" | ").append(name).append(']');
        return builder.toString();
    }
}
