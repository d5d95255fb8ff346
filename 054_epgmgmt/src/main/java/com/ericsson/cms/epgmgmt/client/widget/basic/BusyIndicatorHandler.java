/*
 * Static access to one shared busy indicator: show centres it and hide hides it. The boolean
 * overloads act only when passed true, so callers can switch the indicator off with a flag.
 */
package com.ericsson.cms.epgmgmt.client.widget.basic;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;

public class BusyIndicatorHandler
{
    /**
     * A single instance is shared by all callers, so a hide from any caller removes the indicator
     * for all of them.
     */
    private static final BusyIndicator busyIndicator = new BusyIndicator();

    public static BusyIndicator getIndicator()
    {
        return busyIndicator;
    }

    public static void show()
    {
        busyIndicator.center();
    }

    public static void show(boolean enable)
    {
        if (enable)
        {
            busyIndicator.center();
        }
    }

    public static void hide()
    {
        busyIndicator.hide();
    }

    public static void hide(boolean enable)
    {
        if (enable)
        {
            busyIndicator.hide();
        }
    }
}
