package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

/**
 * A site copy of a master title: the local title, the name of its site, and its metadata (the
 * columns of the table configuration {@link #METADATA_TABLE_NAME}).
 */
public class UITitleSiteListItem implements IsSerializable {

	/** Table configuration naming the metadata columns of the site copy list. */
	public static final String METADATA_TABLE_NAME = "sites.titlesitelist.Metadata";

	private Long localTitleId;
	private String siteName;
	private List<TitleMetadata> metadata;

	public Long getLocalTitleId() {
		return localTitleId;
	}

	public void setLocalTitleId(Long localTitleId) {
		this.localTitleId = localTitleId;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public List<TitleMetadata> getMetadata() {
		return metadata;
	}

	public void setMetadata(List<TitleMetadata> metadata) {
		this.metadata = metadata;
	}
}
