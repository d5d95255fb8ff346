/*
 * Mutable, serializable record of a studio, keeping a display name apart from its organization
 * name and code, with a description and a creation date, all null until set.
 */
package com.sysavio.watchpoint.pmm.entities.metadataconfig;

import java.io.Serializable;
import java.util.Date;

/**
 * A studio of the metadata configuration.
 */
public class Studio implements Serializable {

	private static final long serialVersionUID = 1L;

	private String displayName;
	private String organizationName;
	/**
	 * Held separately from organizationName; nothing here ties the two together or checks either.
	 */
	private String organizationCode;
	private String description;
	/**
	 * The Date object is stored and returned as is, not copied.
	 */
	private Date createDate;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public String getOrganizationCode() {
		return organizationCode;
	}

	public void setOrganizationCode(String organizationCode) {
		this.organizationCode = organizationCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

}
