/*
 * Carries the description of one plug-in between server and client: its id, name and jar name, its
 * PluginType, version and info text, and four independent flags. It holds no logic; each value is
 * set and read through its own accessor. Every flag is false on a new object, so it starts
 * disabled and not deleted.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.ericsson.cms.epgmgmt.client.model.enumeration.PluginType;
import com.google.gwt.user.client.rpc.IsSerializable;

public class UIEpgFormat implements IsSerializable
{
    private String id;
    private String name;
    private String jarName;
    /**
     * Null until setType is called.
     */
    private PluginType type;
    private String version;
    private String info;
    private boolean enabled;
    private boolean deleted;
    private boolean noEndpointMode;
    private boolean matchedWithFrameworkVersion;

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

    public String getJarName()
    {
        return jarName;
    }

    public void setJarName(String jarName)
    {
        this.jarName = jarName;
    }

    public PluginType getType()
    {
        return type;
    }

    public void setType(PluginType type)
    {
        this.type = type;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getInfo()
    {
        return info;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isDeleted()
    {
        return deleted;
    }

    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }

    public boolean isNoEndpointMode()
    {
        return noEndpointMode;
    }

    public void setNoEndpointMode(boolean noEndpointMode)
    {
        this.noEndpointMode = noEndpointMode;
    }

    public boolean isMatchedWithFrameworkVersion()
    {
        return matchedWithFrameworkVersion;
    }

    /**
     * The setter is named setIsMatchedWithFrameworkVersion while the getter is
     * isMatchedWithFrameworkVersion, so code that looks the pair up by name must use these exact
     * names.
     */
    public void setIsMatchedWithFrameworkVersion(boolean matchedWithFrameworkVersion)
    {
        this.matchedWithFrameworkVersion = matchedWithFrameworkVersion;
    }
}
