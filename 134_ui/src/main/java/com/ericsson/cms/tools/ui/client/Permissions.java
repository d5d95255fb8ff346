package com.ericsson.cms.tools.ui.client;

/**
 * Permissions for tools.
 *
 */
public class Permissions {

    /** Permission to view tools module (or facility). */
    public static final String TOOLS_VIEW = "Tools_View";

    /** Constructor hidden. */
    private Permissions() {
    };

}
