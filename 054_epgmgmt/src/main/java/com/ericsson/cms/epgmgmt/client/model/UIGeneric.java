/*
 * Holds a named value with an id, an asset and a provider id, and it can be sorted by name through
 * compareTo.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UIGeneric implements IsSerializable, Comparable<UIGeneric>
{
    private String id;
    private String name;
    private String asset;
    private String value;
    private String providerId;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getAsset()
    {
        return asset;
    }

    public void setAsset(String asset)
    {
        this.asset = asset;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getProviderId()
    {
        return providerId;
    }

    public void setProviderId(String providerId)
    {
        this.providerId = providerId;
    }

    /** Generic fields are listed by name (a field without a name first). */
    @Override
    public int compareTo(UIGeneric other)
    {
        // A null name is read as "", which sorts before any non-empty name, and two null names
        // compare equal.
        String a = name == null ? "" : name;
        String b = other.name == null ? "" : other.name;
        // String.compareTo compares UTF-16 code units, so the order is case-sensitive: "Zebra"
        // sorts before "apple" because uppercase letters have lower codes.
        return a.compareTo(b);
    }
}
