/*
 * Flags media as live, taped or delayed; toString returns the constructor label, which here equals
 * the constant name.
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

/**
 * Media Live/Tape/Delay Flags
 * 
 */
public enum LiveTapeDelayEnum
{
    Live("Live"),

    Tape("Tape"),

    Delay("Delay");

    private String text;

    private LiveTapeDelayEnum(String text)
    {
        this.text = text;
    }

    @Override
    public String toString()
    {
        return this.text;
    }
}
