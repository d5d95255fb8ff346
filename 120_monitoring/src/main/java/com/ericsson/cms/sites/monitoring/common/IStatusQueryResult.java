/*
 * One page of asset statuses plus the number of the following page.
 */
package com.ericsson.cms.sites.monitoring.common;

import java.util.List;

public interface IStatusQueryResult {
	List<? extends IAssetStatusBean> getAssets();
	long getNextPage();
}
