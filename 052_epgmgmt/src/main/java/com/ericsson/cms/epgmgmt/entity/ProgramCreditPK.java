/*
 * Composite key for program credit rows, with the same four parts and the same equality and hash
 * rules as the cast key: provider id, program id, sequence number and role. All four columns are
 * declared non-null.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The embeddable primary key class for program credits.
 * 
 */
@Embeddable
public class ProgramCreditPK implements Serializable {
	// default serial version id for serializable classes.
	private static final long serialVersionUID = 1L;
	/**
	 * Multiplier used by hashCode in each accumulation step.
	 */
	private static final int HASH_PRIME = 31;

    @Column(name = "PROVIDER_ID", length = 100, nullable = false)
	private String providerId;

	@Column(name = "PROGRAM_ID", length = 100, nullable = false)
	private String programId;

    /**
     * Primitive long, so a key that was never given a value compares and hashes as sequence 0.
     */
    @Column(name = "SEQ", nullable = false)
	private long seq;

    @Column(name = "ROLE", length = 200, nullable = false)
	private String role;
	
	public String getProgramId() {
		return this.programId;
	}
	public void setProgramId(String programId) {
		this.programId = programId;
	}


	public long getSeq() {
		return this.seq;
	}
	public void setSeq(long seq) {
		this.seq = seq;
	}


	public String getRole() {
		return this.role;
	}
	public void setRole(String role) {
		this.role = role;
	}


    /**
     * @return the providerId
     */
    public String getProviderId() {
        return providerId;
    }
    /**
     * @param providerId the providerId to set
     */
    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }
    
    /**
     * A null programId on both sides counts as equal, but this key's role and providerId are
     * called directly and must not be null; a null argument fails the instanceof test and yields
     * false.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
          return true;
        }
        if (!(other instanceof ProgramCreditPK)) {
          return false;
        }
         
        ProgramCreditPK castOther = (ProgramCreditPK)other;
        return (this.programId == null ? castOther.programId == null
                       : this.programId.equals(castOther.programId)) && 
               this.seq == castOther.seq &&
               this.role.equals(castOther.role) &&
               this.providerId.equals(castOther.providerId);
    }

    /**
     * Starts at 17 and folds in each part times 31, always in the same order as equals compares
     * them. Every String part is dereferenced, so hashing a key whose programId, role or
     * providerId is null throws NullPointerException.
     */
    @Override
    public int hashCode() {
        int hash = 17;
        hash = hash * HASH_PRIME + programId.hashCode();
        hash = hash * HASH_PRIME + Long.valueOf(seq).hashCode();
        hash = hash * HASH_PRIME + role.hashCode();
        hash = hash * HASH_PRIME + providerId.hashCode();
        
        return hash;
    }
	
	
}
