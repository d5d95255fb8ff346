package com.ericsson.cms.epgmgmt.entity.enumeration;

/**
 *
 * Properties by which the logs can be sorted
 * 
 */
public enum AALSortPropety
{
    severity("Log Severity"),

    component("Log Component"),

    /**
     * toString returns the display label, not the constant name; use name() or valueOf for the
     * constant itself.
     */
    createdDate("Date");

    private String text;

    private AALSortPropety(String text)
    {
        this.text = text;
    }

    @Override
    public String toString()
    {
        return this.text;
    }
}
