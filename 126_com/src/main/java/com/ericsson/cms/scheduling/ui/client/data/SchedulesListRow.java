/*
 * Carries one line of the schedules list as a GWT-serializable bean: the row's identity, its
 * embedded ScheduleInfo, what the job is associated with, and flags for whether it is active and
 * whether it may be edited. Its reference-typed values are stored and returned as given, without
 * copies.
 */
package com.ericsson.cms.scheduling.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A row of the schedules list: a job (or work-order job) with its schedule and association.
 */
public class SchedulesListRow implements IsSerializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    /**
     * Nullable like id; nothing here requires either one, or both, to be set.
     */
    private Long woJobId;
    private String name;
    /**
     * Held by reference, so a ScheduleInfo changed after setScheduleInfo changes this row too.
     */
    private ScheduleInfo scheduleInfo;
    private String associatedEntityType;
    /**
     * Read together with associatedEntityType. The array is shared by reference, so edits made
     * through the getter change this row.
     */
    private long[] associatedEntities;
    private String associationDescription;
    private String templateName;
    /**
     * Kept as text; this class does not build or check it.
     */
    private String historyToken;
    /**
     * Both flags are primitives that default to false, so a row built with the no-arg constructor
     * is inactive and not editable until they are set.
     */
    private boolean active;
    private boolean editAllowed;

    public SchedulesListRow() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getWoJobId() {
        return woJobId;
    }

    public void setWoJobId(Long woJobId) {
        this.woJobId = woJobId;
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

    public long[] getAssociatedEntities() {
        return associatedEntities;
    }

    public void setAssociatedEntities(long[] associatedEntities) {
        this.associatedEntities = associatedEntities;
    }

    public String getAssociationDescription() {
        return associationDescription;
    }

    public void setAssociationDescription(String associationDescription) {
        this.associationDescription = associationDescription;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getHistoryToken() {
        return historyToken;
    }

    public void setHistoryToken(String historyToken) {
        this.historyToken = historyToken;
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
}
