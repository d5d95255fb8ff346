/*
 * Two GWT-serializable constants that tell associated resources from monitored ones.
 */
package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UIAssociatedResourceType implements IsSerializable {
    ASSOCIATED, MONITORED;
}
