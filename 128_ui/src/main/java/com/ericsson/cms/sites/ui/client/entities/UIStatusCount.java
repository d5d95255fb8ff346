package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the aggregated view of a site: per master title the counts of its site copies by
 * distribution and tracking status, and the number of master titles of the site in all pages.
 */
public class UIStatusCount implements IsSerializable {

	private int siteId;
	private int totalCount;
	private List<UIStatusCountItem> items = new ArrayList<UIStatusCountItem>();

	public UIStatusCount() {
	}

	public UIStatusCount(int siteId) {
		this.siteId = siteId;
	}

	public int getSiteId() {
		return siteId;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public List<UIStatusCountItem> getItems() {
		return items;
	}

	public void setItems(List<UIStatusCountItem> items) {
		this.items = items;
	}
}
