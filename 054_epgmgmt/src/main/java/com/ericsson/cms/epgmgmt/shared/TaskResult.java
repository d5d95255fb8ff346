/*
 * Reply that wraps one task, null after the no-arg constructor; setTask returns this so calls can
 * chain.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UITask;

public class TaskResult implements Result
{

    private UITask task;

    public TaskResult()
    {
    }

    public TaskResult(UITask task)
    {
        this.task = task;
    }

    public UITask getTask()
    {
        return task;
    }

    public TaskResult setTask(UITask task)
    {
        this.task = task;
        return this;
    }
}
