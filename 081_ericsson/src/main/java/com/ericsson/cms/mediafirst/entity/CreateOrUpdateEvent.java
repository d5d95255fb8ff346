/*
 * One body type serves both calls. Jackson writes only non-null fields, so an update that sets
 * only some fields sends just those. Names and descriptions are lists of culture-tagged strings,
 * so several locales travel in one request.
 */
package com.ericsson.cms.mediafirst.entity;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * Body of a MediaFirst event create (POST /v1/events) or update (PUT /v1/events/{externalId});
 * fields left null are not sent.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreateOrUpdateEvent {

    /**
     * Identifies the event by the sender's id. The update call also carries it in its path.
     */
    private String externalId;
    private String eventType;
    private String eventStatus;
    private String locationExternalId;
    private String showType;
    /**
     * Only null is left out: an empty list set here is still sent, as [].
     */
    private List<CulturedString> description;
    private List<CulturedString> name;
    private List<CulturedString> shortName;
    private List<CulturedString> sortName;
    /**
     * Team roles for the event, sent as a list. When this stays null, it is omitted.
     */
    private List<TeamsRole> teamsRole;
    /**
     * Each Label is written with its name and values. A Label starts with an empty values list, so
     * a label that gets no values is sent with "values":[].
     */
    private List<Label> labels;
    /**
     * A single plain string, unlike the name fields, which are per culture.
     */
    private String league;

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(String eventStatus) {
        this.eventStatus = eventStatus;
    }

    public String getLocationExternalId() {
        return locationExternalId;
    }

    public void setLocationExternalId(String locationExternalId) {
        this.locationExternalId = locationExternalId;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public List<CulturedString> getDescription() {
        return description;
    }

    public void setDescription(List<CulturedString> description) {
        this.description = description;
    }

    public List<CulturedString> getName() {
        return name;
    }

    public void setName(List<CulturedString> name) {
        this.name = name;
    }

    public List<CulturedString> getShortName() {
        return shortName;
    }

    public void setShortName(List<CulturedString> shortName) {
        this.shortName = shortName;
    }

    public List<CulturedString> getSortName() {
        return sortName;
    }

    public void setSortName(List<CulturedString> sortName) {
        this.sortName = sortName;
    }

    public List<TeamsRole> getTeamsRole() {
        return teamsRole;
    }

    public void setTeamsRole(List<TeamsRole> teamsRole) {
        this.teamsRole = teamsRole;
    }

    public List<Label> getLabels() {
        return labels;
    }

    public void setLabels(List<Label> labels) {
        this.labels = labels;
    }

    public String getLeague() {
        return league;
    }

    public void setLeague(String league) {
        this.league = league;
    }
}
