/*
 * Maps a row of PROGRAM_AUDIO_COMP to an object keyed by a program id and linked to that Program
 * through a lazily loaded one-to-one association over the same PROGRAM_ID column. Because the
 * program id is the sole key, the mapping treats each program id as naming a single row. Accessors
 * store and return values unchanged.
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
@Table(name = "PROGRAM_AUDIO_COMP")
public class ProgramAudioComponent extends BaseEntity {

	private static final long serialVersionUID = 8606782802791874830L;

	@Id
	@Column(name = "PROGRAM_ID", length = 100)
	private String programId;

	@Column(name = "TLA", length = 600)
	private String tla;

	@Column(name = "TYPE", length = 200)
	private String type;

	/**
	 * The field is named language, but the column name is spelled LANGAUGE; JPQL uses the field
	 * name, while native SQL must use the column name exactly as written.
	 */
	@Column(name = "LANGAUGE", length = 200)
	private String language;

	@Column(name = "ATTRIBUTE_TYPE", length = 200)
	private String attributeType;

	/**
	 * Type, attribute type and value are free text of up to 200 characters; no allowed values are
	 * checked here.
	 */
	@Column(name = "VALUE", length = 200)
	private String value;
	
	/**
	 * Reads the same PROGRAM_ID column as the key, so on load it refers to the program whose id is
	 * in programId; the Program is fetched only when first accessed.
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

	/**
	 * May return an uninitialized proxy; its first method call loads the Program and may fail if
	 * the session has closed.
	 */
	public Program getProgram() {
		return program;
	}

	public void setProgram(Program program) {
		this.program = program;
	}

}
