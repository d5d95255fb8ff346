/*
 * Contract for widgets that can mark or clear an input error, optionally with a tip.
 */
package com.ericsson.cms.epgmgmt.client.widget;

public interface ErrorState {

    void setErrorState();

    void setErrorState(String tip);

    void clearErrorState();
}
