/*
 * Reply to a task validation, carrying message texts, a boolean flag and a list of child task
 * names, each set independently.
 */
package com.ericsson.cms.epgmgmt.shared;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TaskValidationResult implements Result
{
    /**
     * Null after the no-arg constructor; the one-argument constructor and the setter keep the
     * caller's list by reference.
     */
    private List<String> messages;
    /**
     * Stays false unless setEnableToDisable is called.
     */
    private boolean enableToDisable = false;
    private List<String> childrenTasks;

    public TaskValidationResult()
    {
    }

    public TaskValidationResult(List<String> messages)
    {
        this.messages = messages;
    }

    public List<String> getMessages()
    {
        return messages;
    }

    public TaskValidationResult setMessages(List<String> messages)
    {
        this.messages = messages;
        return this;
    }

    public void setEnableToDisable(boolean enableToDisable)
    {
        this.enableToDisable = enableToDisable;
    }

    public boolean isEnableToDisable()
    {
        return enableToDisable;
    }

    public void setChildrenTasks(Set<String> childrenTasks)
    {
        // Copies the set into a new ArrayList, so later changes to the set do not show here, and
        // the list follows the set's iteration order. A null set throws NullPointerException,
        // while the field itself is null until this runs.
        this.childrenTasks = new ArrayList<String>(childrenTasks);
    }

    public List<String> getChildrenTasks()
    {
        return childrenTasks;
    }
}
