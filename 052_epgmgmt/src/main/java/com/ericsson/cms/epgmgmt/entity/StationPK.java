/*
 * Composite primary key embedded in Station, pairing a numeric provider id with a string station
 * id. Equality compares fields by reflection and the hash combines both fields, so keys with equal
 * parts match in Hibernate lookups and hash-based collections.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The primary key class for the STATION database table.
 * 
 */
@Embeddable
public class StationPK implements Serializable {
	//serial version id, required for serializable classes.
	private static final long serialVersionUID = 6643994702227617542L;

	@Column(name="PROVIDER_ID")
	private Long providerId;

    @Column(name="STATION_ID")
	private String stationId;

    /**
     * JPA needs this no-argument constructor to create the key when loading rows.
     */
    public StationPK() {
    }
    
    public StationPK(Long providerId, String stationId) {
		this.providerId = providerId;
		this.stationId = stationId;
	}
    
    /**
     * Long.valueOf throws NumberFormatException for a null or non-numeric provider id.
     */
    public StationPK(String providerId, String stationId){
    	this(Long.valueOf(providerId),stationId);
    }

	public Long getProviderId() {
		return providerId;
	}

	public void setProviderId(Long providerId) {
		this.providerId = providerId;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
        // Starts at 17 and multiplies by 31 before adding each field's hash, a null counting as 0;
        // both fields null gives 17*31*31 = 16337.
        return new HashCodeBuilder(17, 31).
        append(providerId).
        append(stationId).
        toHashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}
}
