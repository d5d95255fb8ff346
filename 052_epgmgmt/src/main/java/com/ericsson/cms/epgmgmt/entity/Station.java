/*
 * Maps one row of the STATION table to a JPA entity whose identity is the composite StationPK of
 * provider id and station id string, so the same station id can occur once per provider. Besides
 * descriptive columns it carries ten free-form user data columns and the inverse side of a
 * one-to-many link to Lineup. The getters and setters each read or write one field; getProviderId
 * and toString are the only other methods, and both use the embedded key.
 */
package com.ericsson.cms.epgmgmt.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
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

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the whole composite key, not just the station id string: getStationId returns a
	 * StationPK, so the string id is getStationId().getStationId().
	 */
	@EmbeddedId
	private StationPK stationId; 
	
	/**
	 * Affiliation and call sign are the only descriptive columns declared not-null in the mapping;
	 * every other column here allows null.
	 */
	@Column(name="AFFILIATION",nullable=false,length=100)
	private String affiliation; 
		
	@Column(name="CALL_SIGN",nullable=false,length=100)
	private String callSign; 
		
    @Column(name="CITY",nullable=true,length=100)
	private String city; 
		
    @Column(name="COUNTRY",nullable=true,length=100)
	private String country; 
		
    @Column(name="DMA_NAME",nullable=true,length=100)
	private String dmaName; 
		
    /**
     * Kept as BigDecimal with precision 12, so numbers come back exactly and not as a rounded
     * double.
     */
    @Column(name="DMA_NUMBER",nullable=true,precision=12)
	private BigDecimal dmaNumber;
    
    @Column(name = "FCC_CHANNEL_NUM", precision = 12)
    private BigDecimal fccChannelNum;

    @Column(name="STATE",nullable=true,length=100)
	private String state; 
		
    /**
     * Hibernate's yes_no type stores true as 'Y' and false as 'N' in this one-character column. A
     * new Station starts unlocked because of the initializer, but a null set here or read from the
     * column stays null.
     */
    @Column(name="STATION_LOCKED",nullable=true,length=1)
    @Type(type = "yes_no")
	private Boolean stationLocked = false; 
		
    @Column(name="STATION_NAME",nullable=true,length=100)
	private String stationName; 
		
    @Column(name="TIME_ZONE",nullable=true,length=100)
	private String timeZone; 
		
    /**
     * The ten user data columns are declared in column-name order, so USER_DATA10 follows
     * USER_DATA1; each holds up to 1000 characters.
     */
    @Column(name="USER_DATA1",nullable=true,length=1000)
	private String userData1; 
		
    @Column(name="USER_DATA10",nullable=true,length=1000)
	private String userData10; 
		
    @Column(name="USER_DATA2",nullable=true,length=1000)
	private String userData2; 
		
    @Column(name="USER_DATA3",nullable=true,length=1000)
	private String userData3; 
		
    @Column(name="USER_DATA4",nullable=true,length=1000)
	private String userData4; 
		
    @Column(name="USER_DATA5",nullable=true,length=1000)
	private String userData5; 
		
    @Column(name="USER_DATA6",nullable=true,length=1000)
	private String userData6; 
		
    @Column(name="USER_DATA7",nullable=true,length=1000)
	private String userData7; 
		
    @Column(name="USER_DATA8",nullable=true,length=1000)
	private String userData8; 
		
    @Column(name="USER_DATA9",nullable=true,length=1000)
	private String userData9; 
		
    @Column(name="ZIPCODE",nullable=true,length=100)
	private String zipcode;
    
    /**
     * Inverse side: Lineup.station owns the foreign key, so adding to or removing from this set
     * alone writes nothing. No cascade is set, and JPA's default for one-to-many is lazy loading.
     */
    @OneToMany(mappedBy="station")
    private Set<Lineup> lineups;    

	public StationPK getStationId() {
		return stationId;
	}

	public void setStationId(StationPK stationId) {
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

	/**
	 * The Boolean can be null, so unboxing it without a check can throw NullPointerException.
	 */
	public Boolean getStationLocked() {
		return stationLocked;
	}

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
	 * With the default lazy fetch this can be an uninitialized Hibernate collection that loads
	 * only while the persistence session is open.
	 */
	public Set<Lineup> getLineups() {
		return lineups;
	}

	public void setLineups(Set<Lineup> lineups) {
		this.lineups = lineups;
	}

	@Override
	public String toString() {
		// Joins key, name, call sign and affiliation with the base entity's text. The key prints
		// through StationPK, which keeps Object's toString, so it shows class name and hash, not
		// field values. Lineups are left out, so no lazy load is triggered.
		return "["+stationId+"] - "+stationName+" - "+callSign+" - "+affiliation+" - " + super.toString();
	}

	/**
	 * Delegates to the embedded key and throws NullPointerException when no key has been set.
	 */
	public Long getProviderId() {
		return this.stationId.getProviderId();
	}
}
