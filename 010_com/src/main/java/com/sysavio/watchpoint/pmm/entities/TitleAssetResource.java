/*
 * Describes one file of a title's asset by its path, kind and creation time, with the kind limited
 * to the ResourceType constants; every field is mutable and starts null.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * A resource file (thumbnail, still image, key frames) of an asset of a title.
 */
public class TitleAssetResource implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long titleId;
	private Long assetId;
	private String resourcePath;
	/**
	 * Null until set, so readers must allow a resource with no kind.
	 */
	private ResourceType resourceType;
	private Date createDate;

	public Long getTitleId() {
		return titleId;
	}

	public void setTitleId(Long titleId) {
		this.titleId = titleId;
	}

	public Long getAssetId() {
		return assetId;
	}

	public void setAssetId(Long assetId) {
		this.assetId = assetId;
	}

	public String getResourcePath() {
		return resourcePath;
	}

	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	public ResourceType getResourceType() {
		return resourceType;
	}

	public void setResourceType(ResourceType resourceType) {
		this.resourceType = resourceType;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	/** The kind of an asset resource. */
	public enum ResourceType {
		/**
		 * Reordering these constants changes each one's ordinal().
		 */
		THUMBNAIL, STILL_IMAGE, KEY_FRAMES
	}

}
