/*
 * Base entity for named, ordered lists of Title objects; subclasses fix the list type, and the
 * title methods edit the one backing list in place.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A named list of titles (a pitch schedule, a planner ...).
 */
public abstract class AssetList implements IAssetList {

	private static final long serialVersionUID = -2271740411516406823L;

	private Long id;
	private String name;
	private String description;
	private boolean isActive = true;
	private List<Title> titles = new ArrayList<Title>();

	protected AssetList() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public abstract TitleListType getType();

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

	public boolean getIsActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public List<Title> getTitles() {
		return titles;
	}

	/**
	 * Keeps the caller's list itself, so later adds and removes change that list.
	 */
	public void setTitles(List<Title> titles) {
		this.titles = titles;
	}

	/**
	 * Skips any title already present by Title.equals, which compares ids. A saved title is added
	 * once, but an unsaved title (null id) matches only itself, so distinct unsaved titles all go
	 * in.
	 */
	public void addTitles(Collection<Title> toAdd) {
		for (Title t : toAdd) {
			if (!titles.contains(t)) {
				titles.add(t);
			}
		}
	}

	public void removeTitle(Title title) {
		titles.remove(title);
	}

	public void removeTitles(Collection<Title> toRemove) {
		titles.removeAll(toRemove);
	}

	/**
	 * Empties the list.
	 */
	public void removeTitles() {
		titles.clear();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + id + ", " + name + "]";
	}
}
