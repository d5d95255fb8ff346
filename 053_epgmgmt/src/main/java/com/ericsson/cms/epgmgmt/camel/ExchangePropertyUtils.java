package com.ericsson.cms.epgmgmt.camel;

import org.apache.camel.Exchange;

/**
 * Reads exchange properties that the routes set.
 */
public final class ExchangePropertyUtils {

    private ExchangePropertyUtils() {
    }

    /** The property as a boolean; false when it is not set. */
    public static boolean getBooleanProperty(Exchange exchange, String name) {
        Boolean value = exchange.getProperty(name, Boolean.class);
        return value != null && value;
    }
}
