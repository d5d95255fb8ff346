/*
 * Contract for presenters: go places the presenter's content into the given container.
 */
package com.ericsson.cms.epgmgmt.client.presenter;

import com.google.gwt.user.client.ui.HasWidgets;

public abstract interface Presenter
{
    void go(final HasWidgets container);
}
