package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UiValidationGroup implements IsSerializable
{
    private long id;
    private String key;
    private String name;
    private Boolean enabled;
    private boolean global;
    private java.util.List<UIProviderTask> providerTasks;
    private java.util.List<UIProvider> providers;
    private java.util.List<UiValidationRule> rules;
    private String updateDate;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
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

    public boolean isGlobal()
    {
        return global;
    }

    public void setGlobal(boolean global)
    {
        this.global = global;
    }

    public java.util.List<UIProviderTask> getProviderTasks()
    {
        return providerTasks;
    }

    public void setProviderTasks(java.util.List<UIProviderTask> providerTasks)
    {
        this.providerTasks = providerTasks;
    }

    public java.util.List<UIProvider> getProviders()
    {
        return providers;
    }

    public void setProviders(java.util.List<UIProvider> providers)
    {
        this.providers = providers;
    }

    public java.util.List<UiValidationRule> getRules()
    {
        return rules;
    }

    public void setRules(java.util.List<UiValidationRule> rules)
    {
        this.rules = rules;
    }

    public String getUpdateDate()
    {
        return updateDate;
    }

    public void setUpdateDate(String updateDate)
    {
        this.updateDate = updateDate;
    }
}
