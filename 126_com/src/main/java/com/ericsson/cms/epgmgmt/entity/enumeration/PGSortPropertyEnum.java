/*
 * Lists the properties a picker group sorts by; toString gives a display label, so stationId shows
 * as Channel Number.
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

/**
 * properties for the sorted picker group
 * 
 */
public enum PGSortPropertyEnum
{
    callSign("Call Sign"),

    stationId("Channel Number"),

    affiliation("Affiliation");

    private String text;

    private PGSortPropertyEnum(String text)
    {
        this.text = text;
    }

    @Override
    public String toString()
    {
        return this.text;
    }
}
