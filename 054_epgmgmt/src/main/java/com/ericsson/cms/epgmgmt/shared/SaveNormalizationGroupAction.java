/*
 * Wraps one normalization group to be saved, with VoidResult as the declared reply. The no-arg
 * constructor leaves the group null until setGroup is called, and setGroup returns this so
 * construction can chain.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiNormalizationGroup;

public class SaveNormalizationGroupAction implements Action<VoidResult>
{
    private UiNormalizationGroup group;

    public SaveNormalizationGroupAction()
    {
    }

    public SaveNormalizationGroupAction(UiNormalizationGroup group)
    {
        this.group = group;
    }

    public UiNormalizationGroup getGroup()
    {
        return group;
    }

    public SaveNormalizationGroupAction setGroup(UiNormalizationGroup group)
    {
        this.group = group;
        return this;
    }
}
