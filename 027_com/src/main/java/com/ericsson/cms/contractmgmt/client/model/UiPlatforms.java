/*
 * Pairs a list of UiPlatform with a total count stored as given; both constructors guarantee a
 * non-null list.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class UiPlatforms implements IsSerializable {
	private List<UiPlatform> platforms;
	private int totalCount;

	public UiPlatforms() {
		// platforms is always null here, so an empty list is always created, and totalCount
		// remains 0.
		if (platforms == null)
			platforms = new ArrayList<UiPlatform>();
	}

	public UiPlatforms(List<UiPlatform> platforms, int totalCount) {
		this.platforms = platforms;
		if (this.platforms == null)
			this.platforms = new ArrayList<UiPlatform>();

		this.totalCount = totalCount;
	}

	public List<UiPlatform> getPlatforms() {
		return platforms;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
