package com.ericsson.cms.me.client.model;

/**
 * The status of a provider's match on the conflict-resolution screen; the names are the server's
 * cache result statuses.
 */
public enum UiCacheResultStatus {
    AVAILABLE, IGNORED, SELECTED
}
