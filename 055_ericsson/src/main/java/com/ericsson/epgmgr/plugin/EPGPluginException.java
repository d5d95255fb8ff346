package com.ericsson.epgmgr.plugin;

/**
 * EPGPluginException is an unchecked {@link Throwable} that is thrown by the {@link IEPGManagerPlugin}
 * implementing classes incase there is an exception
 */
public class EPGPluginException extends RuntimeException {
    /**
     * The fixed serialVersionUID keeps serialized instances readable across builds that do not
     * change the fields; changing it makes earlier serialized exceptions fail to deserialize.
     */
    private static final long serialVersionUID = 183234247984218007L;

    /**
     * Creates a new EPGPluginException with no detail message.
     */
    public EPGPluginException() {
    }

    /**
     * Creates a new EPGPluginException.
     * 
     * @param s the detail message
     */
    public EPGPluginException(String s) {
        super(s);
    }

    /**
     * Creates a new EPGPluginException with the given cause.
     * 
     * @param t the cause
     */
    public EPGPluginException(Throwable t) {
        // With only a cause, the detail message becomes the cause's toString, or null when the
        // cause is null.
        super(t);
    }

    /**
     * Create a new EPGPluginException with the given detail message and cause.
     * 
     * @param s the detail message
     * @param t the cause
     */
    public EPGPluginException(String s, Throwable t) {
        super(s, t);
    }
}
