/*
 * Maps a row of PROGRAM_CAST_FIRSTNAME holding a role and a value for one program. The program id
 * is both the key and the join column of a lazily loaded one-to-one link to Program, so each
 * program id names a single row.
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
@Table(name = "PROGRAM_CAST_FIRSTNAME")
public class ProgramCastFirstName extends BaseEntity {

	private static final long serialVersionUID = -4040330582778817018L;

	@Id
	@Column(name = "PROGRAM_ID", length = 100)
	private String programId;

	@Column(name = "ROLE", length = 200)
	private String role;

	@Column(name = "VALUE", length = 200)
	private String value;

	/**
	 * Shares the PROGRAM_ID column with the key, so it refers to the same program; loaded only on
	 * first access.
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

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * May return an unloaded proxy that fails to initialize once the session has closed.
	 */
	public Program getProgram() {
		return program;
	}

	public void setProgram(Program program) {
		this.program = program;
	}

}
