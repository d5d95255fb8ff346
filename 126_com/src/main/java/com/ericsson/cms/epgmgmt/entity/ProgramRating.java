/*
 * Maps a row of the PROGRAM_RATING table to a JPA entity that holds a rating authority and value
 * for one program, with plain accessors. Its key column PROGRAM_ID is also the join column of the
 * lazy one-to-one link to Program, so the table holds at most one rating per program id.
 */
package com.ericsson.cms.epgmgmt.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@Table(name = "PROGRAM_RATING")
public class ProgramRating extends BaseEntity {

	private static final long serialVersionUID = 1108639560198017485L;
	@Id
	@Column(name = "PROGRAM_ID", length = 100)
	private String programId;
	@Column(name = "AUTHORITY", length = 200)
	private String authority;
	@Column(name = "VALUE", length = 2000)
	private String value;
	/**
	 * Lazy, so the Program is only loaded when it is first touched.
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "PROGRAM_ID")
	private Program program;

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getAuthority() {
		return authority;
	}

	public void setAuthority(String authority) {
		this.authority = authority;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Program getProgram() {
		return program;
	}

	public void setProgram(Program program) {
		this.program = program;
	}

}
