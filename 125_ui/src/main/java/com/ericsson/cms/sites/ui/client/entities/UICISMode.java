/*
 * A GWT-serializable set of three mode constants for RPC payloads.
 */
package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UICISMode implements IsSerializable{
    
    STDADI30,
    BLACKARROWADI30,
    STDADI11
}
