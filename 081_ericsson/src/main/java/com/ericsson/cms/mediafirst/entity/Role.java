/*
 * Links a person, given by id and a single culture-tagged name, to a role type. Null fields are
 * dropped when Jackson writes it.
 */
package com.ericsson.cms.mediafirst.entity;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Role {

    private String roleType;
    private String personId;
    /**
     * A single CulturedString rather than a list, so only one culture of the person's name is
     * carried.
     */
    private CulturedString personName;

    /**
     * Getters and setters
     */
    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public CulturedString getPersonName() {
        return personName;
    }

    public void setPersonName(CulturedString personName) {
        this.personName = personName;
    }

    /**
     * All three values are stored as passed, with no null checks.
     */
    public Role(String roleType, String personId, CulturedString personName) {
        this.roleType = roleType;
        this.personId = personId;
        this.personName = personName;
    }

    public Role() {
    }
}
