/*
 * Maps a SCHEDULE_SERIES_ATTRIB row: one value of up to 200 characters, stored per provider,
 * program and attribute type. It is linked read-only to a Schedule through the provider and
 * program id columns.
 */
package com.ericsson.cms.epgmgmt.entity;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * The persistent object for the SCHEDULE_SERIES_ATTRIB table.
 * 
 */
@Entity
@Table(name = "SCHEDULE_SERIES_ATTRIB")
public class ScheduleSeriesAttribute extends BaseEntity {
	private static final long serialVersionUID = 6868629063879711891L;

	/**
	 * Three-part key; its provider and program parts use the same column names as the join columns
	 * below.
	 */
	@EmbeddedId
	private ScheduleSeriesAttributePK id;

	@Column(name = "VALUE", length = 200)
	private String value;

	
	@OneToOne(fetch=FetchType.LAZY)
	@JoinColumns({
		// Read-only and lazily fetched. Setting schedule does not write PROVIDER_ID or PROGRAM_ID;
		// those values come from the embedded key.
		@JoinColumn(name = "PROVIDER_ID", referencedColumnName = "PROVIDER_ID", insertable = false, updatable = false),
		@JoinColumn(name = "PROGRAM_ID", referencedColumnName = "PROGRAM_ID", insertable = false, updatable = false)
		})
	private Schedule schedule;

	public ScheduleSeriesAttribute() {
	}

	public ScheduleSeriesAttributePK getId() {
		return this.id;
	}

	public void setId(ScheduleSeriesAttributePK id) {
		this.id = id;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Schedule getSchedule() {
		return this.schedule;
	}

	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}

}
