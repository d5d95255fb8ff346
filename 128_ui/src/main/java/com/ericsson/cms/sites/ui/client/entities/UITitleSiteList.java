package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * The site copies of one master title in one status, under a site of the aggregated view. The
 * whole list travels at once; the screen shows it page by page.
 */
public class UITitleSiteList implements IsSerializable {

	private int siteId;
	private List<UITitleSiteListItem> items = new ArrayList<UITitleSiteListItem>();

	public UITitleSiteList() {
	}

	public UITitleSiteList(int siteId) {
		this.siteId = siteId;
	}

	public int getSiteId() {
		return siteId;
	}

	public List<UITitleSiteListItem> getItems() {
		return items;
	}

	public void setItems(List<UITitleSiteListItem> items) {
		this.items = items;
	}

	public int getItemCount() {
		return items.size();
	}

	/** @return the items of the page starting at start, at most length of them */
	public List<UITitleSiteListItem> getPagedItems(int start, int length) {
		if (start < 0 || start >= items.size() || length <= 0) {
			return new ArrayList<UITitleSiteListItem>();
		}
		return new ArrayList<UITitleSiteListItem>(items.subList(start, Math.min(items.size(), start + length)));
	}
}
