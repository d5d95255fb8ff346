/*
 * Contract for a row whose cells report edits and expose change state.
 */
package com.ericsson.cms.epgmgmt.client.customfields.cell;

public interface RestorableFieldRow<T> {

    public abstract boolean isChanged();

    public abstract void updateStatus();

}
