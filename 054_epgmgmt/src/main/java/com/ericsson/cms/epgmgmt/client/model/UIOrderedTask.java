package com.ericsson.cms.epgmgmt.client.model;

import java.util.ArrayList;
import java.util.List;

import com.ericsson.cms.epgmgmt.client.model.enumeration.TriggerType;

/**
 * A task placed in the task tree of a partner: its order among its siblings, its depth (1 for a
 * top task) and the tasks that follow it.
 */
public class UIOrderedTask extends UITask
{
    private int order;
    private int level = 1;
    private List<UIOrderedTask> childTasks = new ArrayList<UIOrderedTask>();

    public UIOrderedTask()
    {
    }

    public UIOrderedTask(UITask task)
    {
        super(task);
    }

    public int getOrder()
    {
        return order;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public List<UIOrderedTask> getChildTasks()
    {
        return childTasks;
    }

    public void setChildTasks(List<UIOrderedTask> childTasks)
    {
        this.childTasks = childTasks;
    }

    public boolean isOnDemandTrigger()
    {
        return getTriggerType() == TriggerType.ONDEMAND;
    }

    /**
     * Endpoint type of the task's first endpoint, null when it has none.
     */
    public String getDeafaultEndpointType()
    {
        return getEndpoint() == null ? null : getEndpoint().getEndpointType();
    }
}
