/*
 * One removal step holding the keys of the entries to remove.
 */
package com.ericsson.cms.prepack.configmigration.po;

import java.util.List;

public class RemoveConfigEntryStep
{
    private List<String> entriesToRemove;

    public List<String> getEntriesToRemove()
    {
        return entriesToRemove;
    }

    public void setEntriesToRemove(List<String> entriesToRemove)
    {
        this.entriesToRemove = entriesToRemove;
    }
}
