package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * This enum contains the valid site types.
 *
 */
public enum UISiteType implements IsSerializable {
    /**
     * Site kinds; SiteClientBundle picks an icon family for each one.
     */
    LOGICAL, DISTRIBUTION, MEDIAPATH_DISTRIBUTION, TRACKING
}
