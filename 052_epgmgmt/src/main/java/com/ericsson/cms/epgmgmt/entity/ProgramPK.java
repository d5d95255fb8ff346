/*
 * Composite primary key made of a numeric provider id and a string program id, embeddable in other
 * entities; equality and hashing both depend on these two fields.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@Embeddable
public class ProgramPK implements Serializable {

	private static final long serialVersionUID = 4939293482890787090L;
	
	@Column(name = "PROVIDER_ID")
    private Long providerId;

    @Column(name = "PROGRAM_ID")
    private String programId;

    public ProgramPK() {
    }
    
    public ProgramPK(Long providerId, String programId) {
    	this.providerId = providerId;
		this.programId = programId;
	}
    
    /**
     * Parses the provider id as a decimal long, so "42" becomes 42L; a null or non-numeric string
     * throws NumberFormatException before any field is set.
     */
    public ProgramPK(String providerId, String programId) {
    	this( Long.valueOf(providerId), programId);
	}

    public Long getProviderId() {
        return providerId;
    }

    public void setProviderId(Long providerId) {
        this.providerId = providerId;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    @Override
    public int hashCode() {
        // Hashes providerId and then programId with seeds 17 and 31; null fields are accepted, and
        // the result stays consistent with reflectionEquals because these are the only instance
        // fields.
        return (new HashCodeBuilder(17, 31)).append(this.providerId).append(this.programId).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
    	return EqualsBuilder.reflectionEquals(this, obj);
    }

}
