package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * One metadata value of a title shown in a sites table: field name, value and the asset type it belongs to.
 */
public class TitleMetadata implements IsSerializable {

	private String name;
	private String value;
	private String assetType;

	public TitleMetadata() {
	}

	public TitleMetadata(String name, String value, String assetType) {
		this.name = name;
		this.value = value;
		this.assetType = assetType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}


}
