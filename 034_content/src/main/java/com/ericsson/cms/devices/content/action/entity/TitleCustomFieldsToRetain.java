/*
 * Groups the per-asset AssetCustomFieldsToRetain records under one title id, forming a
 * title-to-asset-to-custom-field structure. It is a plain bean with no checks.
 */
package com.ericsson.cms.devices.content.action.entity;

import java.util.List;

public class TitleCustomFieldsToRetain {
	Long titleId;
	List<AssetCustomFieldsToRetain> assetCustomFieldsToRetainList;
	public Long getTitleId() {
		return titleId;
	}
	public void setTitleId(Long titleId) {
		this.titleId = titleId;
	}
	public List<AssetCustomFieldsToRetain> getAssetCustomFieldsToRetainList() {
		return assetCustomFieldsToRetainList;
	}
	public void setAssetCustomFieldsToRetainList(List<AssetCustomFieldsToRetain> assetCustomFieldsToRetainList) {
		this.assetCustomFieldsToRetainList = assetCustomFieldsToRetainList;
	}
}
