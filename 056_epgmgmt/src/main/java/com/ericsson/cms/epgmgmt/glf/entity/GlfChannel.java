/*
 * Describes one channel as a c element whose data sits entirely in short attributes: id holds the
 * station number, c the call letters and l the display name. These three are marked required,
 * which JAXB uses when generating a schema but does not enforce by itself. The optional setters
 * skip null or empty input through StringUtils.isNotEmpty and keep the previous value, so an unset
 * optional attribute stays null and is omitted when marshalled.
 */
package com.ericsson.cms.epgmgmt.glf.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang.StringUtils;

@XmlRootElement(name = "c")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "channelType")
public class GlfChannel {

	@XmlAttribute(name = "id", required = true)
	private String stationNum;

	@XmlAttribute(name = "c", required = true)
	private String callLetters;

	@XmlAttribute(name = "l", required = true)
	private String displayName;

	@XmlAttribute(name = "d")
	private String description;

	@XmlAttribute(name = "t")
	private String programming;

	@XmlAttribute(name = "a")
	private String affilation;

	@XmlAttribute(name = "i")
	private String localIcon;

	@XmlAttribute(name = "u")
	private String exUrl;

	@XmlAttribute(name = "b")
	private String broadcastTunerPosition;

	@XmlAttribute(name = "iso3166")
	private String countryCode;

	@XmlAttribute(name = "iso639")
	private String languageCode;

	@XmlAttribute(name = "tz")
	private String timeZone;

	public String getExUrl() {
		return exUrl;
	}

	public void setExUrl(String exUrl) {
		// isNotEmpty is false for both null and "", so setExUrl("") after setExUrl("x") leaves "x"
		// in place, and the value cannot be cleared through this setter. JAXB fills fields
		// directly, so this guard does not apply to unmarshalled values.
		if (StringUtils.isNotEmpty(exUrl))
			this.exUrl = exUrl;
	}

	public String getBroadcastTunerPosition() {
		return broadcastTunerPosition;
	}

	public void setBroadcastTunerPosition(String broadcastTunerPosition) {
		if (StringUtils.isNotEmpty(broadcastTunerPosition))
			this.broadcastTunerPosition = broadcastTunerPosition;

	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		if (StringUtils.isNotEmpty(countryCode))
			this.countryCode = countryCode;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		if (StringUtils.isNotEmpty(languageCode))
			this.languageCode = languageCode;
	}

	public String getCallLetters() {
		return callLetters;
	}

	public void setCallLetters(String callLetters) {
		// Required values are stored as given, with no empty-string guard, so an empty
		// call-letters string is kept and written as c="".
		this.callLetters = callLetters;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		if (StringUtils.isNotEmpty(description))
			this.description = description;

	}

	public String getProgramming() {
		return programming;
	}

	public void setProgramming(String programming) {
		if (StringUtils.isNotEmpty(programming))
			this.programming = programming;

	}

	public String getAffilation() {
		return affilation;
	}

	public void setAffilation(String affilation) {
		if (StringUtils.isNotEmpty(affilation))
			this.affilation = affilation;

	}

	public String getLocalIcon() {
		return localIcon;
	}

	public void setLocalIcon(String localIcon) {
		if (StringUtils.isNotEmpty(localIcon))
			this.localIcon = localIcon;

	}

	public String getStationNum() {
		return stationNum;
	}

	public void setStationNum(String stationNum) {
		this.stationNum = stationNum;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		// Unlike the optional setters, this stores empty strings too, so setTimeZone("") marshals
		// as tz="" while null omits the attribute.
		this.timeZone = timeZone;
	}

	@Override
	public String toString() {
		// Leaves out timeZone, so two channels that differ only in time zone print the same.
		return "GlfChannel [stationNum=" + stationNum + ", callLetters=" + callLetters + ", displayName=" + displayName + ", description=" + description + ", programming="
				+ programming + ", affilation=" + affilation + ", localIcon=" + localIcon + ", exUrl=" + exUrl + ", broadcastTunerPosition=" + broadcastTunerPosition
				+ ", countryCode=" + countryCode + ", languageCode=" + languageCode + "]";
	}

}
