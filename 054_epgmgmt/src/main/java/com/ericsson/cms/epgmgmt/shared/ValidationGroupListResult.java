/*
 * Reply that carries a list of validation groups.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiValidationGroup;

import java.util.ArrayList;
import java.util.List;

public class ValidationGroupListResult implements Result
{
    /**
     * Empty by default, so the no-arg form never yields null. The constructor and setGroups store
     * the given list itself, and setGroups returns this for chaining.
     */
    private List<UiValidationGroup> groups = new ArrayList<UiValidationGroup>();

    public ValidationGroupListResult()
    {
    }

    public ValidationGroupListResult(List<UiValidationGroup> groups)
    {
        this.groups = groups;
    }

    public List<UiValidationGroup> getGroups()
    {
        return groups;
    }

    public ValidationGroupListResult setGroups(List<UiValidationGroup> groups)
    {
        this.groups = groups;
        return this;
    }
}
