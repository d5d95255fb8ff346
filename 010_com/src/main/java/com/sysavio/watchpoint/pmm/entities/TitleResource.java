/*
 * Links a title id to one resource path, with a row id that stays null until set.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * A file resource of a title (key frames, images, thumbnails) kept under a path.
 */
public class TitleResource implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	/**
	 * Primitive long, so an unset title id reads 0 rather than null, unlike id.
	 */
	private long titleId;
	private String resourcePath;

	public TitleResource() {
	}

	public TitleResource(long titleId, String resourcePath) {
		this.titleId = titleId;
		this.resourcePath = resourcePath;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public long getTitleId() {
		return titleId;
	}

	public void setTitleId(long titleId) {
		this.titleId = titleId;
	}

	public String getResourcePath() {
		return resourcePath;
	}

	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}

}
