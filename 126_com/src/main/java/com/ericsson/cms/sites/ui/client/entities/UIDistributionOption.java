/*
 * Lists the distribution options, serializable for GWT RPC between client and backend.
 */
package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * 
 * Enum for distribution option.
 *
 */
public enum UIDistributionOption implements IsSerializable {
    IMMEDIATE, TIMED, MANUAL
}
