/*
 * Describes one headend as an h element whose fields all map to short attributes, such as id, n
 * for the name and t for the type. It also carries DMA, country, language, community, default
 * video format and DVB system values. Unlike GlfChannel, every setter assigns its argument
 * unchanged, so empty strings are kept and written as empty attributes while null values are
 * omitted. No attribute is marked required.
 */
package com.ericsson.cms.epgmgmt.glf.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "h")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfHeadend {

	@XmlAttribute(name = "id")
	private String headendId;

	@XmlAttribute(name = "n")
	private String headendName;

	@XmlAttribute(name = "t")
	private String headendType;

	@XmlAttribute(name = "s")
	private String tunningSub;

	@XmlAttribute(name = "d")
	private String description;

	@XmlAttribute(name = "i")
	private String localIcon;

	/**
	 * The external URL uses hu here, whereas GlfChannel uses u; the attribute letters only have
	 * meaning within their own element.
	 */
	@XmlAttribute(name = "hu")
	private String exUrl;
	
	@XmlAttribute(name = "dma")
	private String dmaName;

	@XmlAttribute(name = "iso3166")
	private String countryCode;

	/**
	 * The l attribute holds the country name here, while l on a channel holds the display name.
	 */
	@XmlAttribute(name = "l")
	private String countryName;

	@XmlAttribute(name = "iso639")
	private String languageCode;

	/**
	 * The c attribute holds the community type here, while c on a channel holds the call letters.
	 */
	@XmlAttribute(name = "c")
	private String communityType;

	@XmlAttribute(name = "df")
	private String defaultVideoFormat;

	/**
	 * The st attribute is not reported by toString's neighbours differently; like every other
	 * field it is a free-form string with no value check.
	 */
	@XmlAttribute(name = "st")
	private String headendsDvbSystem;

	public String getTunningSub() {
		return tunningSub;
	}

	public void setTunningSub(String tunningSub) {
		this.tunningSub = tunningSub;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLocalIcon() {
		return localIcon;
	}

	public void setLocalIcon(String localIcon) {
		this.localIcon = localIcon;
	}

	public String getExUrl() {
		return exUrl;
	}

	public void setExUrl(String exUrl) {
		this.exUrl = exUrl;
	}

	public String getDefaultVideoFormat() {
		return defaultVideoFormat;
	}

	public void setDefaultVideoFormat(String defaultVideoFormat) {
		this.defaultVideoFormat = defaultVideoFormat;
	}

	public String getHeadendsDvbSystem() {
		return headendsDvbSystem;
	}

	public void setHeadendsDvbSystem(String headendsDvbSystem) {
		this.headendsDvbSystem = headendsDvbSystem;
	}

	public String getHeadendId() {
		return headendId;
	}

	public void setHeadendId(String headendId) {
		this.headendId = headendId;
	}

	public String getHeadendName() {
		return headendName;
	}

	public void setHeadendName(String headendName) {
		this.headendName = headendName;
	}

	public String getHeadendType() {
		return headendType;
	}

	public void setHeadendType(String headendType) {
		this.headendType = headendType;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getCommunityType() {
		return communityType;
	}

	public void setCommunityType(String communityType) {
		this.communityType = communityType;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public String getDmaName() {
		return dmaName;
	}

	public void setDmaName(String dmaName) {
		this.dmaName = dmaName;
	}

	@Override
	public String toString() {
		// Prints all fourteen fields in declaration order, with null fields shown as null.
		return "GlfHeadend [headendId=" + headendId + ", headendName=" + headendName + ", headendType=" + headendType + ", tunningSub=" + tunningSub + ", description=" + description
				+ ", localIcon=" + localIcon + ", exUrl=" + exUrl + ", dmaName=" + dmaName + ", countryCode=" + countryCode + ", countryName=" + countryName + ", languageCode=" + languageCode
				+ ", communityType=" + communityType + ", defaultVideoFormat=" + defaultVideoFormat + ", headendsDvbSystem=" + headendsDvbSystem + "]";
	}

}
