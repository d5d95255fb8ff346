package com.sysavio.cms.portal.content.client.model;

/**
 * An entry of a title list's action box: its display name and the class name of the title service
 * that runs it (the blank entry has an empty name).
 */
public class UiServiceItem
{
    private final String name;

    private final String className;

    public UiServiceItem(String name, String className)
    {
        this.name = name;
        this.className = className;
    }

    public String getName()
    {
        return name;
    }

    public String getClassName()
    {
        return className;
    }
}
