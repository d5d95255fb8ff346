/*
 * Defines one method, execute, taking no arguments and returning nothing.
 */
package com.ericsson.cms.epgmgmt.client;

public interface SyncCallback {
    void execute();
}
