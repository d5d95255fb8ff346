/*
 * Holds one pitch schedule entry: an id, the pitch date and an error flag. It has no logic, and id
 * and error default to 0 and false.
 */
package com.ericsson.cms.sites.core.entities;

import java.util.Date;

public class PitchSchedule {

	private long id;
	private Date pitchDate;
	private boolean error;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public Date getPitchDate() {
		return pitchDate;
	}
	public void setPitchDate(Date pitchDate) {
		this.pitchDate = pitchDate;
	}
	public boolean isError() {
		return error;
	}
	public void setError(boolean error) {
		this.error = error;
	}

}
