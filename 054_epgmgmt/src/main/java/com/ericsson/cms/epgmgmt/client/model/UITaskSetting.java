/*
 * Holds a map of settings under a key, together with its own id and a task id; the copy
 * constructor gives the copy its own map.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UITaskSetting implements IsSerializable
{
    public UITaskSetting()
    {
    }

    /**
     * Copies the given setting; the setting map is a new map with the same entries.
     */
    public UITaskSetting(UITaskSetting other)
    {
        this.id = other.id;
        this.taskId = other.taskId;
        this.key = other.key;
        // The new HashMap holds the same keys and the same value objects. Adding or removing
        // entries on the copy leaves the source alone, but a mutable value is shared, and any
        // insertion order of the source map is not kept. A null map stays null.
        this.setting = other.setting == null ? null : new java.util.HashMap<String, Object>(other.setting);
    }

    private Long id;
    private Long taskId;
    private String key;
    private java.util.Map<String, Object> setting;

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public Long getTaskId()
    {
        return taskId;
    }

    public void setTaskId(Long taskId)
    {
        this.taskId = taskId;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public java.util.Map<String, Object> getSetting()
    {
        return setting;
    }

    public void setSetting(java.util.Map<String, Object> setting)
    {
        this.setting = setting;
    }
}
