package com.ericsson.scac.cms.edgeware.model;

/**
 * A title of the exported title list, by its id and the id of its preview asset.
 */
public class Title {

	private String titleId;
	private String assetId;

	public String getTitleId() {
		return titleId;
	}

	public void setTitleId(String titleId) {
		this.titleId = titleId;
	}

	public String getAssetId() {
		return assetId;
	}

	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}
}
