package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A master title of the aggregated view: its metadata (the columns of the table configuration
 * {@link #METADATA_TABLE_NAME}) and the number of its site copies in each distribution and tracking
 * status. A status without copies has no count.
 */
public class UIStatusCountItem implements IsSerializable {

	/** Table configuration naming the metadata columns of the aggregated view. */
	public static final String METADATA_TABLE_NAME = "sites.aggregatedview.Metadata";

	private static final String[] STATUS_NAMES = { "TARGETED", "READY_FOR_DISTRIBUTION", "IN_PROGRESS",
			"DISTRIBUTED", "FAILED" };

	private static final String[] TRACK_STATUS_NAMES = { "TARGETED", "DEPLOYMENT_IN_PROGRESS",
			"DEPLOYMENT_FAILED", "DEPLOYED", "NOT_DEPLOYED" };

	private Long titleId;
	private List<TitleMetadata> metadata;
	private HashMap<String, Integer> distStatusCounts = new HashMap<String, Integer>();
	private HashMap<String, Integer> trackStatusCounts = new HashMap<String, Integer>();

	/** The distribution statuses the view counts, in column order. */
	public static String[] getStatusNames() {
		return STATUS_NAMES;
	}

	/** The tracking statuses the view counts, in column order. */
	public static String[] getTrackStatusNames() {
		return TRACK_STATUS_NAMES;
	}

	public Long getTitleId() {
		return titleId;
	}

	public void setTitleId(Long titleId) {
		this.titleId = titleId;
	}

	public List<TitleMetadata> getMetadata() {
		return metadata;
	}

	public void setMetadata(List<TitleMetadata> metadata) {
		this.metadata = metadata;
	}

	public void setDistStatusCount(String statusName, int count) {
		distStatusCounts.put(statusName, count);
	}

	/** @return the count of copies in the distribution status, or null when there are none */
	public Integer getStatusCount(String statusName) {
		return distStatusCounts.get(statusName);
	}

	public void setTrackStatusCount(String statusName, int count) {
		trackStatusCounts.put(statusName, count);
	}

	/** @return the count of copies in the tracking status, or null when there are none */
	public Integer getTrackStatusCount(String statusName) {
		return trackStatusCounts.get(statusName);
	}

	public Map<String, Integer> getDistStatusCounts() {
		return distStatusCounts;
	}

	public Map<String, Integer> getTrackStatusCounts() {
		return trackStatusCounts;
	}
}
