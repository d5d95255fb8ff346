/*
 * Persists one rating value of up to 2000 characters for a program under a given authority. It is
 * keyed by a provider, program and authority composite key and carries a lazily loaded link back
 * to the program row.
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

@Entity
@Table(name = "PROGRAM_RATING")
public class ProgramRating extends BaseEntity {

	private static final long serialVersionUID = 1108639560198017485L;

	@EmbeddedId
	private ProgramRatingPK id;

	@Column(name = "VALUE", length = 2000)
	private String value;
	
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumns({
	      // Both join columns are read-only, so the stored provider and program ids come from the
	      // embedded key alone. Calling setProgram never changes which program the row points to,
	      // and the program is fetched on first access.
	      @JoinColumn(name="PROVIDER_ID", referencedColumnName="PROVIDER_ID", insertable = false, updatable = false),
	      @JoinColumn(name="PROGRAM_ID", referencedColumnName="PROGRAM_ID", insertable = false, updatable = false)
	})
	private Program program;

	public ProgramRatingPK getId() {
		return id;
	}

	public void setId(ProgramRatingPK id) {
		this.id = id;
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
