/*
 * Holds the source title list's id, name, description, overlay file path and titles. The titles
 * list starts empty, so addTitle works at once and an empty list is still written as an array.
 */
package com.ericsson.scac.cms.edgeware.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The title list the export was made from: its name, the overlay image written beside it, and its titles.
 */
public class TitleList {

	/**
	 * A boxed Long, so an unset id stays null and is left out of the JSON instead of being written
	 * as 0.
	 */
	private Long id;
	private String name;
	private String description;
	private String overlayFilePath;
	private List<Title> titles = new ArrayList<Title>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOverlayFilePath() {
		return overlayFilePath;
	}

	public void setOverlayFilePath(String overlayFilePath) {
		this.overlayFilePath = overlayFilePath;
	}

	public List<Title> getTitles() {
		return titles;
	}

	public void setTitles(List<Title> titles) {
		this.titles = titles;
	}

	public void addTitle(Title item) {
		titles.add(item);
	}
}
