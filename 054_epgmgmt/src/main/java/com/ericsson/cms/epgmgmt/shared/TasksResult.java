/*
 * Reply that carries a list of tasks.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UITask;

import java.util.ArrayList;
import java.util.List;

public class TasksResult implements Result
{

    /**
     * An empty list by default, so callers of the no-arg form get no null; the constructor and
     * setter replace it with the given reference.
     */
    private List<UITask> tasks = new ArrayList<UITask>();

    public TasksResult()
    {
    }

    public TasksResult(List<UITask> tasks)
    {
        this.tasks = tasks;
    }

    public List<UITask> getTasks()
    {
        return tasks;
    }

    public TasksResult setTasks(List<UITask> tasks)
    {
        this.tasks = tasks;
        return this;
    }
}
