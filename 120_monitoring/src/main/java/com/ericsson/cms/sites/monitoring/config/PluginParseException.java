/*
 * Checked exception built from an IOException, a message, or a message with a cause.
 */
package com.ericsson.cms.sites.monitoring.config;

import java.io.IOException;

public class PluginParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public PluginParseException(IOException e) {
        super(e);
    }

    public PluginParseException(String err) {
        super(err);
    }

    public PluginParseException(String msg, Exception e) {
        super(msg, e);
    }
}
