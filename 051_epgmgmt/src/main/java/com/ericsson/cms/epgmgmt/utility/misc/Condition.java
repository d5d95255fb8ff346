/*
 * Declares a check that answers true or false when asked.
 */
package com.ericsson.cms.epgmgmt.utility.misc;

public interface Condition {
    public boolean isTrue();
}
