/*
 * JAXB-bound root of the license XML. It carries format and signature attributes, a sequence
 * number, and the nested SWLT element that holds customer, product and fingerprint data.
 */
package com.ericsson.cms.prepack.license.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * FIELD access makes JAXB read and write the private fields directly, so the getters and setters
 * play no part in the XML mapping. JAXB creates instances through the no-argument constructor.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class Body {
	@XmlAttribute
	private String formatVersion;
	@XmlAttribute
	private String signatureType;
	/**
	 * With no annotation, this field maps to a child element named sequenceNumber.
	 */
	private String sequenceNumber;
	@XmlElement(name = "SWLT")
	private SWLT swlt;

	public Body() {}

	public Body(final String formatVersion, final String signatureType, final String sequenceNumber, final SWLT swlt) {
		this.formatVersion = formatVersion;
		this.signatureType = signatureType;
		this.sequenceNumber = sequenceNumber;
		this.swlt = swlt;
	}

	public String getFormatVersion() {
		return formatVersion;
	}

	public void setFormatVersion(final String formatVersion) {
		this.formatVersion = formatVersion;
	}

	public String getSignatureType() {
		return signatureType;
	}

	public void setSignatureType(final String signatureType) {
		this.signatureType = signatureType;
	}

	public String getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(final String sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public SWLT getSwlt() {
		return swlt;
	}

	public void setSwlt(final SWLT swlt) {
		this.swlt = swlt;
	}
}
