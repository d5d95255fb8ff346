/*
 * Two relative positions; the constants are lowercase, so name() yields "before" and "after".
 */
package com.ericsson.cms.scheduling.ui.client.data;

public enum BeforeAfter {
    before, after;
}
