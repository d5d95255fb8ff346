/*
 * Mutable, serializable record of a genre name with a description and a creation date, all null
 * until set.
 */
package com.sysavio.watchpoint.pmm.entities.metadataconfig;

import java.io.Serializable;
import java.util.Date;

/**
 * A genre of the metadata configuration.
 */
public class Genre implements Serializable {

	private static final long serialVersionUID = 1L;

	private String genre;
	private String description;
	/**
	 * The Date object is stored and returned as is, not copied, so callers share it.
	 */
	private Date createDate;

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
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
