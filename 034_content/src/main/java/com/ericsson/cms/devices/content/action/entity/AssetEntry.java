package com.ericsson.cms.devices.content.action.entity;

import java.util.List;

/** Pairs an asset id with its field entries. The constructor stores the given list as is. */
public class AssetEntry {
	Long assetId;
	List<FieldEntry> fieldEntries;

	public AssetEntry() {
	}

	public AssetEntry(Long assetId, List<FieldEntry> fieldEntries) {
		this.assetId = assetId;
		this.fieldEntries = fieldEntries;
	}

	public Long getAssetId() {
		return assetId;
	}

	public void setAssetId(Long assetId) {
		this.assetId = assetId;
	}

	public List<FieldEntry> getFieldEntries() {
		return fieldEntries;
	}

	public void setFieldEntries(List<FieldEntry> fieldEntries) {
		this.fieldEntries = fieldEntries;
	}
}
