package com.ericsson.cms.epgmgmt.entity.enumeration;

/**
 * How an HTTP endpoint authenticates: user and password (Basic), a token fetched from a token
 * server (Bearer), or a fixed header (HeaderBased). The value is what the UI stores.
 */
public enum EndpointAuthenticationType {
    Basic("Basic"), Bearer("Bearer"), HeaderBased("HeaderBased");

    private final String value;

    private EndpointAuthenticationType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The type stored under the given value, or null for an unknown value. */
    public static EndpointAuthenticationType getEnumByValue(String value) {
        for (EndpointAuthenticationType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
