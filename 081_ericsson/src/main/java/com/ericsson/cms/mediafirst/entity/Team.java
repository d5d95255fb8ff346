/*
 * Describes a team. Name, short name, call letters, description and sort name are CulturedString
 * lists, alongside owner, league, conference and division strings and a location external id.
 * Jackson ignores unknown properties when reading it. Every member is a plain accessor, so nothing
 * checks that the values are present or fit together.
 */
package com.ericsson.cms.mediafirst.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown =  true)
public class Team {

    /**
     * Each localized field is its own list, so a culture present in name need not be present in
     * shortName or the others.
     */
    private List<CulturedString> name;
    private List<CulturedString> shortName;
    private List<CulturedString> callLetters;
    private List<CulturedString> description;
    /**
     * Sort name is kept apart from name, so a team's sort text can differ from its display text.
     */
    private List<CulturedString> sortName;
    private String ownerId;
    /**
     * League, conference and division are free strings, and nothing here checks that they agree
     * with one another.
     */
    private String league;
    /**
     * Only the external id string is held, not a Location object, so the team carries no location
     * details of its own.
     */
    private String locationExternalId;
    private String conference;
    private String division;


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

    public List<CulturedString> getCallLetters() {
        return callLetters;
    }

    public void setCallLetters(List<CulturedString> callLetters) {
        this.callLetters = callLetters;
    }

    public List<CulturedString> getDescription() {
        return description;
    }

    public void setDescription(List<CulturedString> description) {
        this.description = description;
    }

    public List<CulturedString> getSortName() {
        return sortName;
    }

    public void setSortName(List<CulturedString> sortName) {
        this.sortName = sortName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getLeague() {
        return league;
    }

    public void setLeague(String league) {
        this.league = league;
    }

    public String getLocationExternalId() {
        return locationExternalId;
    }

    public void setLocationExternalId(String locationExternalId) {
        this.locationExternalId = locationExternalId;
    }

    public String getConference() {
        return conference;
    }

    public void setConference(String conference) {
        this.conference = conference;
    }

    public String getDivision() {
        return division;
    }

    public void setDivision(String division) {
        this.division = division;
    }
}
