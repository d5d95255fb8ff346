/*
 * Maps one HEADEND row, keyed by the embedded HeadendPK pair of provider id and headend id. It
 * holds descriptive location and operator data such as county, DMA, MSO, state, time zone and zip
 * code. The lineups set is the inverse side of a relation owned by the headend field of Lineup, so
 * changing this set alone does not change the stored links. findAll reads every headend, and
 * findByProviderId returns one provider's headends sorted by headend id.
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

@Entity
@NamedQueries({
		@NamedQuery(name = "Headend.findAll", query = "SELECT he FROM Headend he"),
		@NamedQuery(name = "Headend.findByProviderId", query = "SELECT he FROM Headend he where he.headendId.providerId = :providerId order by he.headendId.headendId") })
@Table(name = "HEADEND")
public class Headend extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	// Composite key whose two columns are both NOT NULL, so provider id and headend id must be set
	// before persisting.
	@Id
	private HeadendPK headendId;

	@Column(name = "COMMUNITY_NAME", length = 200)
	private String communityName;

	@Column(name = "COUNTY_NAME", length = 200)
	private String countyName;

	// Holds a single character or null.
	@Column(name = "COUNTY_SIZE")
	private Character countySize;

	@Column(name = "DMA_CODE", length = 100)
	private String dmaCode;

	@Column(name = "DMA_NAME", length = 300)
	private String dmaName;

	@Column(name = "DMA_RANK", length = 10)
	private String dmaRank;

	// Location, MSO name and time zone are the only NOT NULL columns outside the key. A persist
	// with any of them null is rejected by the database.
	@Column(name = "HEADEND_LOCATION", nullable = false, length = 100)
	private String headendLocation;

	@Column(name = "HEADEND_NAME", length = 1000)
	private String headendName;

	// The column stores up to 22 digits of precision for this numeric code.
	@Column(name = "MSO_CODE", precision = 22)
	private BigDecimal msoCode;

	@Column(name = "MSO_NAME", nullable = false, length = 200)
	private String msoName;

	@Column(name = "ST_COUNTY_CODE", length = 100)
	private String stCountyCode;

	@Column(name = "STATE", length = 64)
	private String state;

	@Column(name = "TIME_ZONE", nullable = false, length = 100)
	private String timeZone;

	@Column(name = "ZIPCODE", length = 100)
	private String zipcode;

	// Filled from the relation owned by Lineup.headend; by JPA default a OneToMany collection is
	// fetched lazily.
	@OneToMany(mappedBy = "headend")
	private Set<Lineup> lineups;

	public Headend() {
	}

	public HeadendPK getHeadendId() {
		return this.headendId;
	}

	public void setHeadendId(HeadendPK headendId) {
		this.headendId = headendId;
	}

	public String getCommunityName() {
		return this.communityName;
	}

	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}

	public String getCountyName() {
		return this.countyName;
	}

	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}

	public Character getCountySize() {
		return this.countySize;
	}

	public void setCountySize(Character countySize) {
		this.countySize = countySize;
	}

	public String getDmaCode() {
		return this.dmaCode;
	}

	public void setDmaCode(String dmaCode) {
		this.dmaCode = dmaCode;
	}

	public String getDmaName() {
		return this.dmaName;
	}

	public void setDmaName(String dmaName) {
		this.dmaName = dmaName;
	}

	public String getDmaRank() {
		return this.dmaRank;
	}

	public void setDmaRank(String dmaRank) {
		this.dmaRank = dmaRank;
	}

	public String getHeadendLocation() {
		return this.headendLocation;
	}

	public void setHeadendLocation(String headendLocation) {
		this.headendLocation = headendLocation;
	}

	public String getHeadendName() {
		return this.headendName;
	}

	public void setHeadendName(String headendName) {
		this.headendName = headendName;
	}

	public BigDecimal getMsoCode() {
		return this.msoCode;
	}

	public void setMsoCode(BigDecimal msoCode) {
		this.msoCode = msoCode;
	}

	public String getMsoName() {
		return this.msoName;
	}

	public void setMsoName(String msoName) {
		this.msoName = msoName;
	}

	public String getStCountyCode() {
		return this.stCountyCode;
	}

	public void setStCountyCode(String stCountyCode) {
		this.stCountyCode = stCountyCode;
	}

	public String getState() {
		return this.state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTimeZone() {
		return this.timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getZipcode() {
		return this.zipcode;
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

	// Reads the provider part of the key; if no key is set, this throws NullPointerException.
	public Long getProviderId() {
		return this.headendId.getProviderId();
	}
}
