/*
 * Maps a SCHEDULE_GENERIC row: one text value of up to 2000 characters under a composite key. Each
 * row belongs to one Schedule and is listed in that schedule's scheduleGenerics collection. The
 * schedule side cascades every operation here and deletes rows removed from its list.
 */
package com.ericsson.cms.epgmgmt.entity;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * The persistent object for the SCHEDULE_GENERIC table.
 * 
 */
@Entity
@Table(name = "SCHEDULE_GENERIC")
public class ScheduleGeneric extends BaseEntity {
	private static final long serialVersionUID = 2479584303807110136L;

	/**
	 * Composite key. The provider and schedule id columns that link this row to its Schedule are
	 * written only through mappings other than the schedule field.
	 */
	@EmbeddedId
	private ScheduleGenericPK id;

	@Column(name = "VALUE", length = 2000)
	private String value;

	// bi-directional many-to-one association to Schedule
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumns({
			// Read-only join columns. Setting schedule alone does not change which schedule the
			// stored row points to. The parent is loaded eagerly with each generic row.
			@JoinColumn(name = "PROVIDER_ID", referencedColumnName = "PROVIDER_ID", insertable = false, updatable = false),
			@JoinColumn(name = "SCHEDULE_ID", referencedColumnName = "SCHEDULE_ID", insertable = false, updatable = false) })
	private Schedule schedule;

	/**
	 * No-argument constructor required by JPA to create instances when loading rows.
	 */
	public ScheduleGeneric() {
	}

	public ScheduleGenericPK getId() {
		return this.id;
	}

	public void setId(ScheduleGenericPK id) {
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
