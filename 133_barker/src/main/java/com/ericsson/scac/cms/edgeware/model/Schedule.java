/*
 * Carries only a name and a description for the schedule, and JSON.marshall omits whichever is
 * unset.
 */
package com.ericsson.scac.cms.edgeware.model;

/**
 * The schedule of the barker channel.
 */
public class Schedule {

	private String name;
	private String description;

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
}
