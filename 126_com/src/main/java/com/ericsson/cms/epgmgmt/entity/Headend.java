/*
 * Maps the HEADEND table to an entity keyed by a string headend id, holding descriptive fields
 * about the headend: its location, community and county, DMA, MSO, state, time zone and zip code.
 * Its lineups are reached through the lineups set, whose link is owned by each Lineup's headend
 * field. Apart from the relationship, the entity only stores and returns values through getters
 * and setters, with no validation of its own.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * JPA representation of the HEADEND table.  There is a one-to-many 
 * relationship with each Lineup item.
 */
@Entity
@NamedQueries({
	@NamedQuery(name="Headend.findAll", query="SELECT he FROM Headend he")
})
@Table(name="HEADEND")
public class Headend extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	// The id is a caller-supplied string with no generator, so it must be set before persisting;
	// LineupPK also carries a HEADEND_ID column as part of each lineup's key.
	@Id
	@Column(name="HEADEND_ID", unique=true, nullable=false)
	private String headendId;

	@Column(name="COMMUNITY_NAME", length=200)
	private String communityName;

	@Column(name="COUNTY_NAME", length=200)
	private String countyName;

	// Holds a single character, mapped to a boxed Character so the column may be null.
	@Column(name="COUNTY_SIZE")
	private Character countySize;

	@Column(name="DMA_CODE", length=100)
	private String dmaCode;

	@Column(name="DMA_NAME", length=300)
	private String dmaName;

	@Column(name="DMA_RANK", length=10)
	private String dmaRank;

	// Location, MSO name and time zone are the only non-nullable columns besides the id, so these
	// three must be set before an insert.
	@Column(name="HEADEND_LOCATION", nullable=false, length=100)
	private String headendLocation;

	@Column(name="HEADEND_NAME", length=1000)
	private String headendName;

	// BigDecimal with precision 22 keeps up to 22 digits, more than a long can hold.
	@Column(name="MSO_CODE", precision=22)
	private BigDecimal msoCode;

	@Column(name="MSO_NAME", nullable=false, length=200)
	private String msoName;

	@Column(name="ST_COUNTY_CODE", length=100)
	private String stCountyCode;

	@Column(name="STATE", length=64)
	private String state;

	@Column(name="TIME_ZONE", nullable=false, length=100)
	private String timeZone;

	@Column(name="ZIPCODE", length=100)
	private String zipcode;

	// mappedBy makes Lineup.headend the owning side, so adding a Lineup here without setting its
	// headend writes nothing; the default OneToMany fetch is lazy, so the set loads on first
	// access while the persistence context is open.
	@OneToMany(mappedBy="headend")
	private Set<Lineup> lineups;

	public String getHeadendId() {
		return headendId;
	}

	public void setHeadendId(String headendId) {
		this.headendId = headendId;
	}

	public String getCommunityName() {
		return communityName;
	}

	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}

	public String getCountyName() {
		return countyName;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	public Character getCountySize() {
		return countySize;
	}

	public void setCountySize(Character countySize) {
		this.countySize = countySize;
	}

	public String getDmaCode() {
		return dmaCode;
	}

	public void setDmaCode(String dmaCode) {
		this.dmaCode = dmaCode;
	}

	public String getDmaName() {
		return dmaName;
	}

	public void setDmaName(String dmaName) {
		this.dmaName = dmaName;
	}

	public String getDmaRank() {
		return dmaRank;
	}

	public void setDmaRank(String dmaRank) {
		this.dmaRank = dmaRank;
	}

	public String getHeadendLocation() {
		return headendLocation;
	}

	public void setHeadendLocation(String headendLocation) {
		this.headendLocation = headendLocation;
	}

	public String getHeadendName() {
		return headendName;
	}

	public void setHeadendName(String headendName) {
		this.headendName = headendName;
	}

	public BigDecimal getMsoCode() {
		return msoCode;
	}

	public void setMsoCode(BigDecimal msoCode) {
		this.msoCode = msoCode;
	}

	public String getMsoName() {
		return msoName;
	}

	public void setMsoName(String msoName) {
		this.msoName = msoName;
	}

	public String getStCountyCode() {
		return stCountyCode;
	}

	public void setStCountyCode(String stCountyCode) {
		this.stCountyCode = stCountyCode;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public Set<Lineup> getLineups() {
		return this.lineups;
	}

	public void setLineups(Set<Lineup> lineups) {
		this.lineups = lineups;
	}

}
