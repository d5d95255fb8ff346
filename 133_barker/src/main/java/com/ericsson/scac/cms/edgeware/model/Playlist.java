/*
 * Holds the playlist's name, description and publishing window as strings, with its clips in a
 * list that starts empty rather than null, so a playlist written before any clip is added gives an
 * empty clips array instead of dropping the property.
 */
package com.ericsson.scac.cms.edgeware.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The playlist of the barker channel: its clips and publishing window.
 */
public class Playlist {

	private String name;
	private String description;
	private String publish;
	private String unpublish;
	/**
	 * setClips replaces this list with the caller's, null included, and getClips returns the live
	 * list, so clips are added through it.
	 */
	private List<PlaylistClip> clips = new ArrayList<PlaylistClip>();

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

	public String getPublish() {
		return publish;
	}

	public void setPublish(String publish) {
		this.publish = publish;
	}

	public String getUnpublish() {
		return unpublish;
	}

	public void setUnpublish(String unpublish) {
		this.unpublish = unpublish;
	}

	public List<PlaylistClip> getClips() {
		return clips;
	}

	public void setClips(List<PlaylistClip> clips) {
		this.clips = clips;
	}
}
