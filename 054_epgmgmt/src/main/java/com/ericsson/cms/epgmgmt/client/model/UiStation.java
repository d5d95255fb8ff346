package com.ericsson.cms.epgmgmt.client.model;

import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Station model sent over GWT RPC. Equality, hashing and ordering all use the station id only,
 * which must be a non-null integer string.
 */
public class UiStation extends UIUserDatas implements IsSerializable, Comparable<UiStation> {

	private String providerId;
	private String stationId;
	private String affiliation;
	private String callSign;
	private String city;
	private String country;
	private String dmaName;
	private BigDecimal dmaNumber;
	private BigDecimal fccChannelNum;
	private String state;
	/**
	 * Starts unlocked unless set otherwise.
	 */
	private Boolean stationLocked = false;
	private String stationName;
	private String timeZone;
	private String zipcode;

	/**
	 * GWT RPC serialization needs this no-argument constructor.
	 */
	public UiStation() {
	    
	}
	
	public UiStation(String providerId, String stationId, String affiliation, String callSign) {
        super();
        this.providerId = providerId;
        this.stationId = stationId;
        this.affiliation = affiliation;
        this.callSign = callSign;
    }

    /**
	 * @return provider identifier
	 */
	public String getProviderId() {
		return providerId;
	}

	/**
	 * @param providerId
	 *            provider identifier
	 */
	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	/**
	 * @return station identifier
	 */
	public String getStationId() {
		return stationId;
	}

	/**
	 * @param stationId
	 *            station identifier
	 */
	public UiStation setStationId(String stationId) {
		this.stationId = stationId;
		return this;
	}

	/**
	 * @return station affiliation
	 */
	public String getAffiliation() {
		return affiliation;
	}

	/**
	 * @param affiliation
	 *            station affiliation
	 */
	public UiStation setAffiliation(String affiliation) {
		this.affiliation = affiliation;
		return this;
	}

	/**
	 * @return call sign
	 */
	public String getCallSign() {
		return callSign;
	}

	/**
	 * @param callSign
	 *            call sign
	 */
	public UiStation setCallSign(String callSign) {
		this.callSign = callSign;
		return this;
	}

	/**
	 * @return station city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @param city
	 *            station city
	 */
	public UiStation setCity(String city) {
		this.city = city;
		return this;
	}

	/**
	 * @return country
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * @param country
	 *            country
	 */
	public UiStation setCountry(String country) {
		this.country = country;
		return this;
	}

	/**
	 * @return dma name
	 */
	public String getDmaName() {
		return dmaName;
	}

	/**
	 * @param dmaName
	 *            dma name
	 */
	public UiStation setDmaName(String dmaName) {
		this.dmaName = dmaName;
		return this;
	}

	/**
	 * @return dma number
	 */
	public BigDecimal getDmaNumber() {
		return dmaNumber;
	}

	/**
	 * @param dmaNumber
	 *            dma number
	 */
	public UiStation setDmaNumber(BigDecimal dmaNumber) {
		this.dmaNumber = dmaNumber;
		return this;
	}

	/**
	 * @return fcc channel number
	 */
	public BigDecimal getFccChannelNum() {
		return fccChannelNum;
	}

	/**
	 * @param fccChannelNum
	 *            fcc channel number
	 */
	public UiStation setFccChannelNum(BigDecimal fccChannelNum) {
		this.fccChannelNum = fccChannelNum;
		return this;
	}

	/**
	 * @return state
	 */
	public String getState() {
		return state;
	}

	/**
	 * @param state
	 *            state
	 */
	public UiStation setState(String state) {
		this.state = state;
		return this;
	}

	/**
	 * @return station locked
	 */
	public Boolean getStationLocked() {
		return stationLocked;
	}

	/**
	 * @param stationLocked
	 *            station locked
	 */
	public UiStation setStationLocked(Boolean stationLocked) {
		this.stationLocked = stationLocked;
		return this;
	}

	/**
	 * @return station name
	 */
	public String getStationName() {
		return stationName;
	}

	/**
	 * @param stationName
	 *            station name
	 */
	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	/**
	 * @return time zone
	 */
	public String getTimeZone() {
		return timeZone;
	}

	/**
	 * @param timeZone
	 *            time zone
	 */
	public UiStation setTimeZone(String timeZone) {
		this.timeZone = timeZone;
		return this;
	}

	/**
	 * @return zip code
	 */
	public String getZipcode() {
		return zipcode;
	}

	/**
	 * @param zipcode
	 *            zip code
	 */
	public UiStation setZipcode(String zipcode) {
		this.zipcode = zipcode;
		return this;
	}

	@Override
	public int compareTo(UiStation o) {
		// Compares ids as numbers, not text. For example "105" against "12" gives 93, so "12"
		// sorts first. An id that is not numeric throws NumberFormatException.
		int thisStationId = Integer.parseInt(getStationId());
		int otherStationId = Integer.parseInt(o.getStationId());
		return thisStationId - otherStationId;
	}

	@Override
	public boolean equals(Object o) {
		if (null == o) {
			return false;
		}
		if (this == o) {
			return true;
		}
		if (o instanceof UiStation) {
			// Compares the id strings as text, so "7" and "007" are not equal even though they
			// hash the same.
			return getStationId().equals(((UiStation) o).getStationId());
		}
		return false;
	}

	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// Hash is 31 plus the numeric id, so "12" gives 43.
		result = PRIME * result + Integer.parseInt(getStationId());
		return result;
	}

	/**
	 * Keeps the stations whose station id is in the given id list.
	 * 
	 * @param all
	 * @param ids
	 * @return the matching stations, or an empty list if either input is empty
	 */
	public static List<UiStation> filterById(List<UiStation> all, List<String> ids) {
		// The empty result is immutable. Callers must not add to it.
		if (CollectionUtils.isEmpty(all) || CollectionUtils.isEmpty(ids)) {
			return Collections.emptyList();
		}
		// A set gives constant-time lookups and collapses duplicate ids. The result keeps the
		// order of the station list, including any duplicate stations in it.
		Set<String> keys = new HashSet<String>(ids);
		List<UiStation> matched = new ArrayList<UiStation>();
		for (UiStation station : all) {
			if (keys.contains(station.getStationId())) {
				matched.add(station);
			}
		}
		return matched;
	}

}
