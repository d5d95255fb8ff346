package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Represents Content Identification Service, configuration for a site.
 */
@SuppressWarnings("serial")
public class UISiteCIS implements IsSerializable
{

    /**
     * Content Identification Service mode
     */
    private UICISMode cisMode;

    /**
     * Class constructor
     */
    public UISiteCIS()
    {
    }

    /**
     * Null until set; the UI reports a missing mode to the user through cisModeIsNotSetForSite.
     */
    public UICISMode getCisMode()
    {
        return cisMode;
    }

    public void setCisMode(UICISMode cisMode)
    {
        this.cisMode = cisMode;
    }

}
