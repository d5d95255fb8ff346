package com.ericsson.cms.sites.ui.client.aggregatedview;

import com.ericsson.cms.sites.ui.client.entities.UIStatusCountItem;

/**
 * A row of the aggregated view table: one master title with its status counts.
 */
public class AggregatedItemRecord {

	private final UIStatusCountItem aggregatedItem;

	public AggregatedItemRecord(UIStatusCountItem aggregatedItem) {
		this.aggregatedItem = aggregatedItem;
	}

	public UIStatusCountItem getAggregatedItem() {
		return aggregatedItem;
	}
}
