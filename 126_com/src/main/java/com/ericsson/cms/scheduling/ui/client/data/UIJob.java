/*
 * Carries a scheduler job between the server and the GWT client as a plain bean of getters and
 * setters. The setters store what they are given without checks or copies, so any collection
 * passed in stays shared with the caller. UIWOJob extends it with work-order fields, so changes
 * here reach both kinds of job.
 */
package com.ericsson.cms.scheduling.ui.client.data;

import java.util.HashSet;
import java.util.Set;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A scheduler job as the schedules screen shows it: its schedule, the entities it is about, its
 * callback class (by name), whether it is active and may be edited, and the history token of the
 * screen that owns it.
 */
public class UIJob implements IsSerializable {

    private Long id;
    private String name;
    /**
     * Held as a reference; the schedule's own rules live in ScheduleInfo, not here.
     */
    private ScheduleInfo scheduleInfo;
    private String associatedEntityType;
    /**
     * Starts as an empty set, so a fresh job never returns null here unless setAssociatedEntities
     * is given null. The getter hands out the live set, so adding ids to it changes this job.
     */
    private Set<Long> associatedEntities = new HashSet<Long>();
    private String associationDescription;
    private String callbackClass;
    /**
     * Both flags start as false, so a new job is inactive and not editable until they are set.
     */
    private boolean active;
    private boolean editAllowed;
    private String historyToken;

    /**
     * GWT RPC needs a public no-argument constructor to rebuild the job after transfer.
     */
    public UIJob() {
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

    public ScheduleInfo getScheduleInfo() {
        return scheduleInfo;
    }

    public void setScheduleInfo(ScheduleInfo scheduleInfo) {
        this.scheduleInfo = scheduleInfo;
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

    /**
     * Stores the caller's set itself rather than a copy, so later changes by the caller show up in
     * this job.
     */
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

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isEditAllowed() {
        return editAllowed;
    }

    public void setEditAllowed(boolean editAllowed) {
        this.editAllowed = editAllowed;
    }

    public String getHistoryToken() {
        return historyToken;
    }

    public void setHistoryToken(String historyToken) {
        this.historyToken = historyToken;
    }
}
