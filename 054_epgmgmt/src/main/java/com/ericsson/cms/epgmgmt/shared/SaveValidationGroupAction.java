/*
 * Wraps one validation group to be saved, replying with VoidResult. After the no-arg constructor
 * the group is null until setGroup supplies it, and setGroup returns this for chaining.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiValidationGroup;

public class SaveValidationGroupAction implements Action<VoidResult>
{
    private UiValidationGroup group;

    public SaveValidationGroupAction()
    {
    }

    public SaveValidationGroupAction(UiValidationGroup group)
    {
        this.group = group;
    }

    public UiValidationGroup getGroup()
    {
        return group;
    }

    public SaveValidationGroupAction setGroup(UiValidationGroup group)
    {
        this.group = group;
        return this;
    }
}
