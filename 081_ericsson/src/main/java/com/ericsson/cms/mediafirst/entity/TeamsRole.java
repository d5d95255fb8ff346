/*
 * Pairs an external id with a role type string. Jackson ignores unknown properties when reading
 * it.
 */
package com.ericsson.cms.mediafirst.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown =  true)
public class TeamsRole {

    private String externalId;
    private String roleType;

    /**
     * Empty-args constructor
     */
    public TeamsRole() {
    }

    /**
     * Full-args constructor
     */
    public TeamsRole(String externalId, String roleType) {
        // Both values are stored as passed, with no null or format check.
        this.externalId = externalId;
        this.roleType = roleType;
    }

    /**
     * getters and setters
     */

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }
}
