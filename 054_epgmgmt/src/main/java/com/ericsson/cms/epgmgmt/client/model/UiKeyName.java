/*
 * Pairs a key with a display name as a GWT RPC value; the empty constructor is for serialization,
 * the two-argument one sets both fields, and either may be null.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UiKeyName implements IsSerializable
{
    public UiKeyName()
    {
    }

    public UiKeyName(String key, String name)
    {
        this.key = key;
        this.name = name;
    }

    private String key;
    private String name;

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
}
