/*
 * Mutable, serializable record of an application type name with notes and a creation date, all
 * null until set.
 */
package com.sysavio.watchpoint.pmm.entities.metadataconfig;

import java.io.Serializable;
import java.util.Date;

/**
 * An application type of the metadata configuration.
 */
public class AppType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appType;
	private String notes;
	/**
	 * The Date object is stored and returned as is, not copied, so callers share it.
	 */
	private Date createDate;

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

}
