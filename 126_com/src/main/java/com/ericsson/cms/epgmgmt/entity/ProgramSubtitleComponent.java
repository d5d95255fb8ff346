/*
 * Maps a row of the PROGRAM_SUBTITLE_COMP table to a JPA entity that describes one subtitle
 * component of a program through its tla, type, language, attribute type and value strings, with
 * plain accessors. As in the rating entity, PROGRAM_ID is both the primary key and the join column
 * of the lazy one-to-one link to Program, so each program id has at most one such row.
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
@Table(name = "PROGRAM_SUBTITLE_COMP")
public class ProgramSubtitleComponent extends BaseEntity {

	private static final long serialVersionUID = 8970323594953935898L;
	@Id
	@Column(name = "PROGRAM_ID", length = 100)
	private String programId;
	@Column(name = "TLA", length = 600)
	private String tla;
	@Column(name = "TYPE", length = 200)
	private String type;
	/**
	 * Bound to the column named LANGAUGE exactly as spelled here; changing the name changes which
	 * database column is read and written.
	 */
	@Column(name = "LANGAUGE", length = 200)
	private String language;
	@Column(name = "ATTRIBUTE_TYPE", length = 200)
	private String attributeType;
	@Column(name = "VALUE", length = 200)
	private String value;
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "PROGRAM_ID")
	private Program program;

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getTla() {
		return tla;
	}

	public void setTla(String tla) {
		this.tla = tla;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getAttributeType() {
		return attributeType;
	}

	public void setAttributeType(String attributeType) {
		this.attributeType = attributeType;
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
