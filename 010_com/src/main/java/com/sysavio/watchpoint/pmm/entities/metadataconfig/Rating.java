/*
 * Mutable, serializable record of one rating value within a named rating system, with a
 * description, a creation date and a numeric id; every field starts null.
 */
package com.sysavio.watchpoint.pmm.entities.metadataconfig;

import java.io.Serializable;
import java.util.Date;

/**
 * A rating of a rating system, of the metadata configuration.
 */
public class Rating implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed Long, so a rating not yet stored can carry a null id.
	 */
	private Long id;
	private String rating;
	/**
	 * Plain text with no check against the rating, so any pairing of the two strings is accepted.
	 */
	private String ratingSystem;
	private String description;
	private Date createDate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getRatingSystem() {
		return ratingSystem;
	}

	public void setRatingSystem(String ratingSystem) {
		this.ratingSystem = ratingSystem;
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
