/*
 * Three cache result states; toString returns a text identical to each constant's name.
 */
package com.ericsson.cms.me.enumeration;

public enum CacheResultStatus
{
    AVAILABLE("AVAILABLE"), IGNORED("IGNORED"), SELECTED("SELECTED");

    private String text;

    private CacheResultStatus (String text)
    {
        this.text = text;
    }

    public String toString ()
    {
        return text;
    }
}
