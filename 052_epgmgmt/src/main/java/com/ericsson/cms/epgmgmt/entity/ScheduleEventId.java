/*
 * Maps a SCHEDULE_EVENT_ID row, keyed by program id and carrying an identifier type. It is linked
 * read-only to a Schedule through the provider and program id columns.
 */
package com.ericsson.cms.epgmgmt.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * The persistent object for the SCHEDULE_EVENT_ID table.
 * 
 */
@Entity
@Table(name = "SCHEDULE_EVENT_ID")
public class ScheduleEventId extends BaseEntity {
	private static final long serialVersionUID = -1199777449931046374L;

	/**
	 * The single-column primary key. Its PROGRAM_ID column is also one of the join columns below.
	 */
	@Id
	@Column(name = "PROGRAM_ID", length = 100)
	private String programId;

	@Column(name = "IDENTIFIER_TYPE", length = 200)
	private String identifierType;


	// one-to-one association to Schedule
    @OneToOne(fetch=FetchType.LAZY)
	@JoinColumns({
		// Both join columns are read-only, so setSchedule changes only the in-memory reference and
		// never the stored columns. The reference is fetched lazily, on first access.
		@JoinColumn(name = "PROVIDER_ID", referencedColumnName = "PROVIDER_ID", insertable = false, updatable = false),
		@JoinColumn(name = "PROGRAM_ID", referencedColumnName = "PROGRAM_ID", insertable = false, updatable = false)
		})
	private Schedule schedule;

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getIdentifierType() {
		return identifierType;
	}

	public void setIdentifierType(String identifierType) {
		this.identifierType = identifierType;
	}

	public Schedule getSchedule() {
		return this.schedule;
	}

	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}
	
}
