package com.ericsson.cms.sites.ui.client.portlet.distribution;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * One metadata value of a portlet record: the field's xpath, its value and the asset type it belongs to.
 */
public class TitleMetadata implements IsSerializable {

	private String xpath;
	private String value;
	private String assetType;

	public TitleMetadata() {
	}

	public TitleMetadata(String xpath, String value, String assetType) {
		this.xpath = xpath;
		this.value = value;
		this.assetType = assetType;
	}

	public String getXpath() {
		return xpath;
	}

	public String getValue() {
		return value;
	}

	public String getAssetType() {
		return assetType;
	}
}
