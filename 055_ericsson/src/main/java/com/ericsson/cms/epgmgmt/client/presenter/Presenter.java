/*
 * Declares go, the single entry point that hands a presenter the container it should show itself
 * in.
 */
package com.ericsson.cms.epgmgmt.client.presenter;

import com.google.gwt.user.client.ui.HasWidgets;

public interface Presenter {

	public void go(final HasWidgets container);
}
