/*
 * Holds one preview clip's name, description, provider and publishing window as plain strings with
 * no checks, so any of them may be null when the export is written.
 */
package com.ericsson.scac.cms.edgeware.model;

/**
 * A preview clip of the barker channel export: its file name, text and publishing window.
 */
public class Asset {

	private String name;
	private String description;
	private String provider;
	/**
	 * Publish and unpublish are neither parsed nor compared here, so the window is kept exactly as
	 * the caller gave it.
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

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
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
