package com.ericsson.cms.me.entity;

import java.io.Serializable;

/**
 * Empty message class signalling a change of the ME providers.
 */
public class MEProviderChangedMessage implements Serializable {
    /**
     * Carries no data. Its type alone is the signal.
     */
    private static final long serialVersionUID = -8334426651631337127L;
}
