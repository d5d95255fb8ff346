/*
 * Maps one row of the STATION table to a station record: its identity, call sign, affiliation,
 * location, market fields, a lock flag and ten free-text user-data columns. It also exposes the
 * Schedule and Lineup rows that point back at it through their own station field. Every getter and
 * setter reads or writes its field directly, with no checks or copies. toString joins the id,
 * name, call sign and affiliation with the base class's text.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * The persistent class for the STATION database table.
 * 
 */
@Entity
@Table(name = "STATION")
public class Station extends BaseEntity implements Serializable {

	/**
	 * Fixed serialization version, so serialized instances stay compatible as long as the field
	 * layout is kept compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primary key of up to 100 characters, declared unique and not null; it is a String, not a
	 * number, so comparisons and lookups go by text.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "STATION_ID", unique = true, nullable = false, length = 100)
	private String stationId;

	/**
	 * Affiliation and call sign are declared NOT NULL, so both must be set before the station is
	 * persisted.
	 */
	@Column(name = "AFFILIATION", nullable = false, length = 100)
	private String affiliation;

	@Column(name = "CALL_SIGN", nullable = false, length = 100)
	private String callSign;

	@Column(name = "CITY", length = 100)
	private String city;

	@Column(name = "COUNTRY", length = 100)
	private String country;

	@Column(name = "DMA_NAME", length = 100)
	private String dmaName;

	/**
	 * DMA number and FCC channel are stored as up to 12-digit decimals and may be null.
	 */
	@Column(name = "DMA_NUMBER", precision = 12)
	private BigDecimal dmaNumber;

	@Column(name = "FCC_CHANNEL_NUM", precision = 12)
	private BigDecimal fccChannelNum;

	@Column(name = "STATE", length = 100)
	private String state;

	/**
	 * Hibernate's yes_no type stores this Boolean as a single 'Y' or 'N' character. It starts as
	 * false, so a new station whose lock was never set is written as 'N'.
	 */
	@Type(type = "yes_no")
	@Column(name = "STATION_LOCKED", length = 1)
	private Boolean stationLocked = false;

	@Column(name = "STATION_NAME", length = 100)
	private String stationName;

	@Column(name = "TIME_ZONE", length = 100)
	private String timeZone;

	/**
	 * The ten user-data columns each hold up to 1000 characters and are all optional.
	 */
	@Column(name = "USER_DATA1", length = 1000)
	private String userData1;

	@Column(name = "USER_DATA10", length = 1000)
	private String userData10;

	@Column(name = "USER_DATA2", length = 1000)
	private String userData2;

	@Column(name = "USER_DATA3", length = 1000)
	private String userData3;

	@Column(name = "USER_DATA4", length = 1000)
	private String userData4;

	@Column(name = "USER_DATA5", length = 1000)
	private String userData5;

	@Column(name = "USER_DATA6", length = 1000)
	private String userData6;

	@Column(name = "USER_DATA7", length = 1000)
	private String userData7;

	@Column(name = "USER_DATA8", length = 1000)
	private String userData8;

	@Column(name = "USER_DATA9", length = 1000)
	private String userData9;

	@Column(name = "ZIPCODE", length = 100)
	private String zipcode;

	/**
	 * Both collections are the inverse side of the relation, owned by the station field of
	 * Schedule and Lineup. Adding to or removing from these sets alone does not change the
	 * database; the other entity's station field decides the link.
	 */
	@OneToMany(mappedBy = "station")
	private Set<Schedule> schedules;

	@OneToMany(mappedBy = "station")
	private Set<Lineup> lineups;

	public String getStationId() {
		return stationId;
	}

	public void setStationId(String stationId) {
		this.stationId = stationId;
	}

	public String getAffiliation() {
		return affiliation;
	}

	public void setAffiliation(String affiliation) {
		this.affiliation = affiliation;
	}

	public String getCallSign() {
		return callSign;
	}

	public void setCallSign(String callSign) {
		this.callSign = callSign;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getDmaName() {
		return dmaName;
	}

	public void setDmaName(String dmaName) {
		this.dmaName = dmaName;
	}

	public BigDecimal getDmaNumber() {
		return dmaNumber;
	}

	public void setDmaNumber(BigDecimal dmaNumber) {
		this.dmaNumber = dmaNumber;
	}

	public BigDecimal getFccChannelNum() {
		return fccChannelNum;
	}

	public void setFccChannelNum(BigDecimal fccChannelNum) {
		this.fccChannelNum = fccChannelNum;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Boolean getStationLocked() {
		return stationLocked;
	}

	/**
	 * Accepts null, which replaces the default false.
	 */
	public void setStationLocked(Boolean stationLocked) {
		this.stationLocked = stationLocked;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getUserData1() {
		return userData1;
	}

	public void setUserData1(String userData1) {
		this.userData1 = userData1;
	}

	public String getUserData10() {
		return userData10;
	}

	public void setUserData10(String userData10) {
		this.userData10 = userData10;
	}

	public String getUserData2() {
		return userData2;
	}

	public void setUserData2(String userData2) {
		this.userData2 = userData2;
	}

	public String getUserData3() {
		return userData3;
	}

	public void setUserData3(String userData3) {
		this.userData3 = userData3;
	}

	public String getUserData4() {
		return userData4;
	}

	public void setUserData4(String userData4) {
		this.userData4 = userData4;
	}

	public String getUserData5() {
		return userData5;
	}

	public void setUserData5(String userData5) {
		this.userData5 = userData5;
	}

	public String getUserData6() {
		return userData6;
	}

	public void setUserData6(String userData6) {
		this.userData6 = userData6;
	}

	public String getUserData7() {
		return userData7;
	}

	public void setUserData7(String userData7) {
		this.userData7 = userData7;
	}

	public String getUserData8() {
		return userData8;
	}

	public void setUserData8(String userData8) {
		this.userData8 = userData8;
	}

	public String getUserData9() {
		return userData9;
	}

	public void setUserData9(String userData9) {
		this.userData9 = userData9;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	/**
	 * Returns the live set, not a copy, so changes made by the caller affect this entity's
	 * collection.
	 */
	public Set<Schedule> getSchedules() {
		return schedules;
	}

	public void setSchedules(Set<Schedule> schedules) {
		this.schedules = schedules;
	}

	public Set<Lineup> getLineups() {
		return lineups;
	}

	public void setLineups(Set<Lineup> lineups) {
		this.lineups = lineups;
	}

	@Override
	public String toString() {
		// Null fields print as "null". For example, id S1, name Alpha, call sign ABC and
		// affiliation XYZ give "[S1] - Alpha - ABC - XYZ - " followed by the base text.
		String retVal = "[" + this.stationId + "] - " + this.stationName
				+ " - " + this.callSign + " - " + this.affiliation + " - "
				+ super.toString();
		return retVal;
	}


}
