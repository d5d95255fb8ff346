/*
 * Lists the two plugin kinds; toString returns the label given to the constructor, which here
 * equals each constant's name.
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

/**
 * The type of the Plugin
 * 
 */
public enum EPGPluginTypeEnum
{
    Provider("Provider"),

    Publisher("Publisher");

    private String text;

    private EPGPluginTypeEnum(String text)
    {
        this.text = text;
    }

    @Override
    public String toString()
    {
        return this.text;
    }
}
