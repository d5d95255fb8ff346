package com.ericsson.cms.sites.ui.client.aggregatedview;

import com.ericsson.cms.sites.ui.client.entities.UIStatusCount;
import com.ericsson.cms.sites.ui.client.entities.UITitleSiteList;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * RPC service of the aggregated view of a site: status counts per master title, and the site
 * copies of a master title in one status.
 */
@RemoteServiceRelativePath("service/sites/IUIAgggregatedViewService")
public interface IUIAgggregatedViewService extends RemoteService {

	UIStatusCount getPagedStatusCount(int siteId, int startIndex, int pageSize, boolean isAscending)
			throws NeptuneException;

	UITitleSiteList getLocalTitleSiteList(int siteId, long masterTitleId, boolean isDistributionStatus,
			String statusType) throws NeptuneException;
}
