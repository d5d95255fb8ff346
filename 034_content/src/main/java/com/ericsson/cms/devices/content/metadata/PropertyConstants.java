package com.ericsson.cms.devices.content.metadata;

/**
 *
 * Class for holding property names.
 */
public final class PropertyConstants {

    /**
     * Name of the title property that lists distributed assets.
     */
    public static final String PROPERTY_DISTRIBUTED_ASSETS = "DISTRIBUTED_ASSETS";

    private PropertyConstants() { }
}
