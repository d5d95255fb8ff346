/*
 * Wraps one task to validate, with TaskValidationResult as the reply. It holds null until setTask,
 * which returns this for chaining.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UITask;

public class ValidateTaskAction implements Action<TaskValidationResult>
{

    private UITask task;

    public ValidateTaskAction()
    {
    }

    public ValidateTaskAction(UITask task)
    {
        this.task = task;
    }

    public UITask getTask()
    {
        return task;
    }

    public ValidateTaskAction setTask(UITask task)
    {
        this.task = task;
        return this;
    }
}
