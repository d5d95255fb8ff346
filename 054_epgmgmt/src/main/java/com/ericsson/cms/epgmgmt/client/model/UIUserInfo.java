/*
 * Holds a user name and the list of permission strings that go with it.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UIUserInfo implements IsSerializable
{
    private String userName;
    /**
     * Starts as an empty list rather than null, so a new object can be iterated or added to;
     * getPermissions returns this list itself.
     */
    private java.util.List<String> permissions = new java.util.ArrayList<String>();

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public java.util.List<String> getPermissions()
    {
        return permissions;
    }

    public void setPermissions(java.util.List<String> permissions)
    {
        this.permissions = permissions;
    }
}
