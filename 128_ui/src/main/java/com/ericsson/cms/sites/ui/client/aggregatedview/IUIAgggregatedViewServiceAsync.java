/*
 * Callback-based client counterpart of the aggregated view RPC service: each method takes the
 * synchronous method's arguments plus an AsyncCallback, which receives the returned value or the
 * thrown NeptuneException.
 */
package com.ericsson.cms.sites.ui.client.aggregatedview;

import com.ericsson.cms.sites.ui.client.entities.UIStatusCount;
import com.ericsson.cms.sites.ui.client.entities.UITitleSiteList;
import com.google.gwt.user.client.rpc.AsyncCallback;

public interface IUIAgggregatedViewServiceAsync {

	void getPagedStatusCount(int siteId, int startIndex, int pageSize, boolean isAscending,
			AsyncCallback<UIStatusCount> callback);

	void getLocalTitleSiteList(int siteId, long masterTitleId, boolean isDistributionStatus, String statusType,
			AsyncCallback<UITitleSiteList> callback);
}
