/*
 * Wraps one task to update, replying with VoidResult. It stays null until set, and setTask returns
 * this for chaining.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UITask;

public class UpdateTaskAction implements Action<VoidResult>
{
    private UITask task;

    public UpdateTaskAction()
    {
    }

    public UpdateTaskAction(UITask task)
    {
        this.task = task;
    }

    public UITask getTask()
    {
        return task;
    }

    public UpdateTaskAction setTask(UITask task)
    {
        this.task = task;
        return this;
    }
}
