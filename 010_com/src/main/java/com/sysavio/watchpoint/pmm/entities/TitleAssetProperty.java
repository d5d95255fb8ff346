/*
 * Carries one name/value pair tied to a title, one of its assets and that asset's type, with a row
 * id and the time it was last updated; every field is mutable and starts null.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * A name/value property of one asset of a title (e.g. the path of its thumbnail).
 */
public class TitleAssetProperty implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed Long, so the property can have no id until one is assigned.
	 */
	private Long id;
	private Long titleId;
	private Long assetId;
	private String assetType;
	private String name;
	private String value;
	/**
	 * The Date instance is stored and returned as is, not copied, so a change made through either
	 * side reaches this object.
	 */
	private Date updateDate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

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

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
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

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

}
