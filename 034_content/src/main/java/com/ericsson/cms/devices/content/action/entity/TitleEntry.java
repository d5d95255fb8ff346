/*
 * Pairs a title id with its list of AssetEntry objects. The no-argument constructor leaves both
 * fields null, and the two-argument constructor stores the given list reference as passed.
 */
package com.ericsson.cms.devices.content.action.entity;

import java.util.List;

public class TitleEntry {

	Long titleId;
	
	List<AssetEntry> assetEntries;
	
	public TitleEntry() {

	}
	
	public TitleEntry(Long titleId, List<AssetEntry> assetEntries) {
		this.titleId = titleId;
		this.assetEntries = assetEntries;
	}

	public Long getTitleId() {
		return titleId;
	}

	public void setTitleId(Long titleId) {
		this.titleId = titleId;
	}

	public List<AssetEntry> getAssetEntries() {
		return assetEntries;
	}

	public void setAssetEntries(List<AssetEntry> assetEntries) {
		this.assetEntries = assetEntries;
	}
	
}
