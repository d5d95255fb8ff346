/*
 * Holds, for one asset id, the list of CustomFieldToRetain entries. It is a plain bean with
 * package-visible fields, getters and setters, and no checks.
 */
package com.ericsson.cms.devices.content.action.entity;

import java.util.List;

public class AssetCustomFieldsToRetain {
	
	Long assetId;
	List<CustomFieldToRetain> customFields;
	
	public Long getAssetId() {
		return assetId;
	}
	public void setAssetId(Long assetId) {
		this.assetId = assetId;
	}
	public List<CustomFieldToRetain> getCustomFields() {
		return customFields;
	}
	public void setCustomFields(List<CustomFieldToRetain> customFields) {
		this.customFields = customFields;
	}
}
