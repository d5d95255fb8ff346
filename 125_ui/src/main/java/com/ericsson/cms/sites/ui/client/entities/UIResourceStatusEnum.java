/*
 * Lists resource states, each paired with a display label that toString returns and parse maps
 * back to its constant.
 */
package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

public enum UIResourceStatusEnum implements IsSerializable{
    
    ONLINE("Online"),
    OFFLINE("Offline"),
    HEARTBEAT_ERROR("HeartBeat Error"),
    INITIALIZING("Initializing"),
    INITIALIZATION_ERROR("Initialization Error"),
    INACTIVE("Inactive"),
    INVALID("Invalid"),
    ERROR("Error");

    private final String status;

    private UIResourceStatusEnum(String status) {
        this.status = status;
    }
    
    @Override
    public String toString() {
        return status;
    }

    /**
     * Matches the exact, case-sensitive label, not the constant name. So "online", "ONLINE" or
     * null all fall through to ERROR.
     */
    public static UIResourceStatusEnum parse(String status) {
        for (UIResourceStatusEnum value : values()) {
            if (value.status.equals(status)) {
                return value;
            }
        }
        return ERROR;
    }
}
