package com.ericsson.cms.epgmgmt.client.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * What normalisation and validation rule groups share: identity, name, state, last update and
 * the provider tasks and partners the group applies to. Its key is the id.
 */
public class UiRuleGroup implements Record<Long>, IsSerializable
{
    private Long id;
    private String uuid;
    private String name;
    private Boolean enabled;
    private String updateDate;
    private List<UIProviderTask> providerTasks;
    private List<UIProvider> providers;
    private List<UIPublisher> publishers;

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getUuid()
    {
        return uuid;
    }

    public void setUuid(String uuid)
    {
        this.uuid = uuid;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Boolean getEnabled()
    {
        return enabled;
    }

    public void setEnabled(Boolean enabled)
    {
        this.enabled = enabled;
    }

    public String getUpdateDate()
    {
        return updateDate;
    }

    public void setUpdateDate(String updateDate)
    {
        this.updateDate = updateDate;
    }

    public List<UIProviderTask> getProviderTasks()
    {
        return providerTasks;
    }

    public void setProviderTasks(List<UIProviderTask> providerTasks)
    {
        this.providerTasks = providerTasks;
    }

    public List<UIProvider> getProviders()
    {
        return providers;
    }

    public void setProviders(List<UIProvider> providers)
    {
        this.providers = providers;
    }

    public List<UIPublisher> getPublishers()
    {
        return publishers;
    }

    public void setPublishers(List<UIPublisher> publishers)
    {
        this.publishers = publishers;
    }

    public Long getKey()
    {
        return id;
    }

    /**
     * True when the group applies to the provider task with this id.
     */
    public boolean hasProviderTask(Long taskId)
    {
        if (providerTasks != null && taskId != null)
        {
            for (UIProviderTask task : providerTasks)
            {
                if (task.getId() == taskId.longValue())
                {
                    return true;
                }
            }
        }
        return false;
    }

    /** The rules of the group (the normalization or validation group holds them). */
    public List<? extends UiRule<?>> getRules()
    {
        return new ArrayList<UiRule<?>>();
    }
}
