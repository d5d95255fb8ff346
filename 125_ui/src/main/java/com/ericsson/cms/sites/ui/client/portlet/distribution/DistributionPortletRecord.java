package com.ericsson.cms.sites.ui.client.portlet.distribution;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

/**
 * One title of the distribution portlet: its aggregated distribution status, whether it is an
 * offer, and the metadata values of the configured columns.
 */
public class DistributionPortletRecord implements IsSerializable {

	private long titleId;
	private List<TitleMetadata> metadata;
	private String aggregatedStatusName;
	private boolean offer;

	public DistributionPortletRecord() {
	}

	public DistributionPortletRecord(long titleId, List<TitleMetadata> metadata, String aggregatedStatusName,
			boolean offer) {
		this.titleId = titleId;
		this.metadata = metadata;
		this.aggregatedStatusName = aggregatedStatusName;
		this.offer = offer;
	}

	public long getTitleId() {
		return titleId;
	}

	public List<TitleMetadata> getMetadata() {
		return metadata;
	}

	public String getAggregatedStatusName() {
		return aggregatedStatusName;
	}

	public boolean isOffer() {
		return offer;
	}
}
