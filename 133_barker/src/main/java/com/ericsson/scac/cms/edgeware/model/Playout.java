/*
 * Holds the playout's name, description, publish and unpublish values as unchecked strings, and
 * JSON.marshall leaves out any that are still null.
 */
package com.ericsson.scac.cms.edgeware.model;

/**
 * The playout of the barker channel: which channel plays, and its publishing window.
 */
public class Playout {

	private String name;
	private String description;
	/**
	 * Publish and unpublish are not parsed or ordered here, so an unpublish earlier than publish
	 * is kept as given.
	 */
	private String publish;
	private String unpublish;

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
}
