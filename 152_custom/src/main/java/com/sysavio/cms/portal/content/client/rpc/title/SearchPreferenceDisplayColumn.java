package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A column of a user's search preference, by the table column's internal name.
 */
public class SearchPreferenceDisplayColumn implements IsSerializable
{
    private String internalName;

    public String getInternalName()
    {
        return internalName;
    }

    public void setInternalName(String internalName)
    {
        this.internalName = internalName;
    }
}
