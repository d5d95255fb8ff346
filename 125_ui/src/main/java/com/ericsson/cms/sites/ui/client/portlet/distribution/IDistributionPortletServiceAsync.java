/*
 * GWT asynchronous counterpart of the portlet service; the callback receives getData's result.
 */
package com.ericsson.cms.sites.ui.client.portlet.distribution;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface IDistributionPortletServiceAsync {

	void getData(AsyncCallback<DistributionPortletData> callback);
}
