/*
 * Composite key for program audio component rows made of a provider id, a program id and a TLA
 * string. Equality and hashing both cover exactly those three fields, so equal keys always produce
 * equal hash codes.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The embeddable primary key class for program audio components.
 * 
 */
@Embeddable
public class ProgramAudioComponentPK implements Serializable {
	// default serial version id for serializable classes.
	private static final long serialVersionUID = 1L;

	@Column(name = "PROVIDER_ID")
	private String providerId;

	@Column(name = "PROGRAM_ID", length = 100)
	private String programId;

	@Column(name = "TLA", length = 600)
	private String tla;

	/**
	 * No-argument constructor that JPA uses to create the key before filling its fields.
	 */
	public ProgramAudioComponentPK() {
	}

	public ProgramAudioComponentPK(String providerId, String programId,
			String tla) {
		this.providerId = providerId;
		this.programId = programId;
		this.tla = tla;
	}

	public String getProviderId() {
		return this.providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public String getProgramId() {
		return this.programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getTla() {
		return this.tla;
	}

	public void setTla(String tla) {
		this.tla = tla;
	}

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Seeds 17 with multiplier 31 and accepts nulls, which add zero at their step, so a key
        // with unset fields can still be hashed.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 31);
        return hashCodeBuilder.append(providerId).append(programId).append(tla)
                .toHashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Compares every non-static, non-transient field by reflection, so serialVersionUID is
        // left out and null fields compare without error; a null argument or an object of an
        // unrelated class yields false.
        return EqualsBuilder.reflectionEquals(this, obj);
    }

}
