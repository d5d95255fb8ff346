/*
 * Embeddable composite key combining lineup, headend and station ids, all strings. equals and
 * hashCode use all three values, so keys built from the same ids match in JPA lookups and
 * hash-based collections.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Composite primary key identifier for Lineup objects.  The key
 * uses the primary keys from Headend and Station entities as well
 * as a string key which comes from the Lineup itself.
 */
@Embeddable
public class LineupPK implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each column is declared unique and non-null on its own, not only as part of the combination.
	 */
	@Column(name="LINEUP_ID", unique=true, nullable=false, precision=19)
	private String lineupId;

	@Column(name="HEADEND_ID", unique=true, nullable=false)
	private String headendId;

	@Column(name="STATION_ID", unique=true, nullable=false)
	private String stationId;

	public String getLineupId() {
		return lineupId;
	}

	public void setLineupId(String lineupId) {
		this.lineupId = lineupId;
	}

	public String getHeadendId() {
		return headendId;
	}

	public void setHeadendId(String headendId) {
		this.headendId = headendId;
	}

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if(!(other instanceof LineupPK)) return false;
		LineupPK castOther = (LineupPK)other;
		return (Objects.equals(this.lineupId, castOther.lineupId))
				&& (this.headendId.equals(castOther.headendId)) 
				&& (this.stationId.equals(castOther.stationId));
	}

	@Override
	public int hashCode() {
		// Folds the fields in a fixed order: ((17*31 + h(lineupId))*31 + h(headendId))*31 +
		// h(stationId), with int overflow wrapping; for hash codes 1, 2 and 3 this gives 507473.
		final int prime = 31;
		int hash = 17;
		hash = hash * prime + this.lineupId.hashCode();
		hash = hash * prime + this.headendId.hashCode();
		hash = hash * prime + this.stationId.hashCode();

		return hash;
	}
}
