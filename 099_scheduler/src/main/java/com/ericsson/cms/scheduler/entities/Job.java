package com.ericsson.cms.scheduler.entities;

import com.ericsson.cms.scheduler.ISchedulerCallback;

import java.util.HashSet;
import java.util.Set;

/**
 *
 * Represents a Job for scheduling
 *
 *
 */
public class Job {
    private Long id;
    private String name;
    private ScheduleRule rule;
    private String associatedEntityType;
    /**
     * Null until setAssociatedEntities is called; unlike disabledTimes it has no empty default.
     */
    private Set<Long> associatedEntities;
    private String associationDescription;
    private Class<? extends ISchedulerCallback> callbackClass;
    /**
     * New jobs are active unless setActive(false) is called.
     */
    private boolean active = true;
    /**
     * Starts as an empty set so getDisabledTimes is non-null until setDisabledTimes is given null.
     */
    private Set<Long> disabledTimes = new HashSet<Long>();
    /**
     * batches, jobLimit and ignoreInvalidSchedule default to 0, 0 and false unless set.
     */
    private int batches;
    private int jobLimit;
    private boolean ignoreInvalidSchedule;

    public Job() {
    }

    public Job(Long id) {
        this.id = id;
    }

    public boolean isIgnoreInvalidSchedule() {
        return ignoreInvalidSchedule;
    }

    public void setIgnoreInvalidSchedule(boolean ignoreInvalidSchedule) {
        this.ignoreInvalidSchedule = ignoreInvalidSchedule;
    }

    public int getJobLimit() {
        return jobLimit;
    }

    public void setJobLimit(int jobLimit) {
        this.jobLimit = jobLimit;
    }

    public int getBatches() {
        return batches;
    }

    public void setBatches(int batches) {
        this.batches = batches;
    }

    /**
     * Return the id of this job
     * 
     * @return
     */
    public Long getId() {
        return id;
    }

    /**
     * Set the id of this job
     * 
     * @param id
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Get the name of this job
     * 
     * @return
     */
    public String getName() {
        return name;
    }

    /**
     * Set the name of this job
     * 
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the rule used by this job
     * 
     * @return
     */
    public ScheduleRule getRule() {
        return rule;
    }

    /**
     * Set the rule used by this job
     * 
     * @param rule
     */
    public void setRule(ScheduleRule rule) {
        this.rule = rule;
    }

    /**
     * Returns the type of associated entity with this job
     * 
     * @return
     */
    public String getAssociatedEntityType() {
        return associatedEntityType;
    }

    /**
     * Set the associated entity type
     * 
     * @param associatedEntityType
     */
    public void setAssociatedEntityType(String associatedEntityType) {
        this.associatedEntityType = associatedEntityType;
    }

    /**
     * Get the associated entity identifiers with this job
     * 
     * @return
     */
    public Set<Long> getAssociatedEntities() {
        // Returns the stored set itself, so changes made by the caller change this job.
        return associatedEntities;
    }

    /**
     * Set the associated entity ids with this job
     * 
     * @param associatedEntities
     */
    public void setAssociatedEntities(Set<Long> associatedEntities) {
        // Keeps the caller's set by reference; later changes to it are seen by this job.
        this.associatedEntities = associatedEntities;
    }

    public String getAssociationDescription() {
        return associationDescription;
    }

    public void setAssociationDescription(String associationDescription) {
        this.associationDescription = associationDescription;
    }

    /**
     * Get the callbackClass used by this job
     * 
     * @return
     */
    public Class<? extends ISchedulerCallback> getCallbackClass() {
        return callbackClass;
    }

    /**
     * Set the callbackClass used by this job
     * 
     * @param callbackClass
     */
    public void setCallbackClass(Class<? extends ISchedulerCallback> callbackClass) {
        this.callbackClass = callbackClass;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * returns ids of all schedule times which have been disabled for this job
     * trigger
     * 
     * @return
     */
    public Set<Long> getDisabledTimes() {
        // Returns the stored set itself; adding or removing ids here changes this job's disabled
        // times.
        return disabledTimes;
    }

    /**
     * Set the set of disabled schedule times (by id) for this job
     * 
     * @param disabledTimes
     */
    public void setDisabledTimes(Set<Long> disabledTimes) {
        // Replaces the default empty set by reference; passing null makes getDisabledTimes return
        // null.
        this.disabledTimes = disabledTimes;
    }

    @Override
    public String toString() {
        // Only id and name are shown; unset values print as "null", e.g. "[null | null]".
        return "[" + id + " | " + name + ']';
    }
}
