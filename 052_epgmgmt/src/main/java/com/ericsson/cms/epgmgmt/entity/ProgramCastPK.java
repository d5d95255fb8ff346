/*
 * Composite key for program cast rows, made of provider id, program id, a sequence number and a
 * role, all declared as non-null columns. equals and hashCode both use all four parts, so two keys
 * match only when every part matches.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The embeddable primary key class for program cast entries.
 */
@Embeddable
public class ProgramCastPK implements Serializable
{
    // serial version id for serializable classes.
	private static final long serialVersionUID = 1000000000L;
	/**
	 * Multiplier for the hash accumulation in hashCode.
	 */
	private static final int CAST_HASH_PRIME = 31;
    @Column(name = "PROVIDER_ID", length = 100, nullable = false)
    private String providerId;
    @Column(name = "PROGRAM_ID", length = 100, nullable = false)
	private String programId;
    /**
     * Primitive long, so a newly created key holds 0 here rather than null.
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
     * programId is compared null-safely, but role and providerId are dereferenced on this key, so
     * both must be set before the key is compared; the other key's values may be null.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
          return true;
        }
        if (!(other instanceof ProgramCastPK)) {
          return false;
        }
         
        ProgramCastPK castOther = (ProgramCastPK)other;
        return (this.programId == null ? castOther.programId == null
                       : this.programId.equals(castOther.programId)) && 
               this.seq == castOther.seq &&
               this.role.equals(castOther.role) &&
               this.providerId.equals(castOther.providerId);
    }

    /**
     * Accumulates 17 times 31 plus each part in the order programId, seq, role, providerId,
     * dereferencing all three strings, so none may be null. For seq 3, Long.hashCode folds the
     * high and low 32 bits into 3, giving ((17*31 + h(programId))*31 + 3)*31 + ....
     */
    @Override
    public int hashCode() {
        int hash = 17;
        hash = hash * CAST_HASH_PRIME + programId.hashCode();
        hash = hash * CAST_HASH_PRIME + Long.valueOf(seq).hashCode();
        hash = hash * CAST_HASH_PRIME + role.hashCode();
        hash = hash * CAST_HASH_PRIME + providerId.hashCode();
        
        return hash;
    }
	
}
