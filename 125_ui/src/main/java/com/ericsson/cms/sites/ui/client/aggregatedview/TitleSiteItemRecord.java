package com.ericsson.cms.sites.ui.client.aggregatedview;

import com.ericsson.cms.sites.ui.client.entities.UITitleSiteListItem;

/**
 * A row of the site copy list of the aggregated view: one site copy of the master title.
 */
public class TitleSiteItemRecord {

	private final UITitleSiteListItem titleSiteItem;

	public TitleSiteItemRecord(UITitleSiteListItem titleSiteItem) {
		this.titleSiteItem = titleSiteItem;
	}

	public UITitleSiteListItem getTitleSiteItem() {
		return titleSiteItem;
	}
}
