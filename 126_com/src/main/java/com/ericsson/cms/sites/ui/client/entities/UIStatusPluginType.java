package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * 
 * The list of status plugin type.
 * 
 * 
 */
public enum UIStatusPluginType implements IsSerializable {
    /**
     * Kinds of status plugin, with UNKNOWN for anything unrecognised.
     */
    DISTRIBUTION_STATUS, DEPLOYMENT_STATUS, UNKNOWN
}
