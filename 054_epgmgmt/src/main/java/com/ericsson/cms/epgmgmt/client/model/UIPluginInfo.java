/*
 * Describes one plug-in: its id, format name, jar, type, version and info, its create and update
 * dates as text, and active, deleted and read-only flags. It exposes these to a table through
 * BeanSupport: getKey gives the row key, and getProperty maps a column name to its value.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UIPluginInfo implements IsSerializable, BeanSupport<String>
{
    private String id;
    private String formatName;
    private String jarName;
    private String type;
    private String version;
    private String info;
    private String createDate;
    private String updateDate;
    private boolean active;
    private boolean deleted;
    private boolean readOnly;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getFormatName()
    {
        return formatName;
    }

    public void setFormatName(String formatName)
    {
        this.formatName = formatName;
    }

    public String getJarName()
    {
        return jarName;
    }

    public void setJarName(String jarName)
    {
        this.jarName = jarName;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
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

    public String getCreateDate()
    {
        return createDate;
    }

    public void setCreateDate(String createDate)
    {
        this.createDate = createDate;
    }

    public String getUpdateDate()
    {
        return updateDate;
    }

    public void setUpdateDate(String updateDate)
    {
        this.updateDate = updateDate;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public boolean isDeleted()
    {
        return deleted;
    }

    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    /** The table row of a plug-in is keyed by its id. */
    @Override
    public String getKey()
    {
        // The key is the id, which is null until setId is called.
        return getId();
    }

    /** The values of the plug-in table's columns by their names. */
    @Override
    public Object getProperty(String propertyName)
    {
        // Names are matched with equals, so matching is case-sensitive, and a null name matches
        // none of them and yields "".
        if ("type".equals(propertyName))
        {
            // A known column whose field is unset returns null, unlike an unknown name, which
            // returns "".
            return getType();
        }
        else if ("formatName".equals(propertyName))
        {
            return getFormatName();
        }
        else if ("info".equals(propertyName))
        {
            return getInfo();
        }
        else if ("version".equals(propertyName))
        {
            return getVersion();
        }
        else if ("createdDate".equals(propertyName))
        {
            // The column names are "createdDate" and "updatedDate" while the fields are createDate
            // and updateDate, so asking for "createDate" gets "" rather than the date.
            return getCreateDate();
        }
        else if ("updatedDate".equals(propertyName))
        {
            return getUpdateDate();
        }
        else if ("jarName".equals(propertyName))
        {
            return getJarName();
        }
        // Any name not listed above returns an empty string, not null; this includes "id",
        // "active", "deleted" and "readOnly".
        return "";
    }
}
