/*
 * Mutable holder for one page of asset statuses and the next page number; the constructor stores
 * the given list itself, so later changes to that list show through getAssets.
 */
package com.ericsson.cms.sites.monitoring.common;

import java.util.List;

public class StatusQueryResult implements IStatusQueryResult {
	List<IAssetStatusBean> assets;
	long nextPage;

	@Override
	public long getNextPage() {
		return nextPage;
	}
	
	public StatusQueryResult(List<IAssetStatusBean> assets, long nextPage) {
		super();
		this.assets = assets;
		this.nextPage = nextPage;
	}
	public void setAssets(List<IAssetStatusBean> assets) {
		this.assets = assets;
	}
	public void setNextPage(long nextPage) {
		this.nextPage = nextPage;
	}

	@Override
	public List<IAssetStatusBean> getAssets() {
		return assets;
	}
	
}
