/*
 * Binds the SWLT element that Body refers to. The customerId, productType and swltId values are
 * XML attributes, and generalInfo and fingerprint are child elements named after the fields.
 */
package com.ericsson.cms.prepack.license.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * No constructor is declared, so JAXB uses the implicit no-argument one. Instances built in code
 * start with every field null and must be filled through the setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SWLT {
	@XmlAttribute
	private String customerId;
	@XmlAttribute
	private String productType;
	@XmlAttribute
	private String swltId;
	private GeneralInfo generalInfo;
	private Fingerprint fingerprint;

	public String getProductType() {
		return productType;
	}

	public void setProductType(final String productType) {
		this.productType = productType;
	}

	public GeneralInfo getGeneralInfo() {
		return generalInfo;
	}

	public void setGeneralInfo(final GeneralInfo generalInfo) {
		this.generalInfo = generalInfo;
	}

	public Fingerprint getFingerprint() {
		return fingerprint;
	}

	public void setFingerprint(final Fingerprint fingerprint) {
		this.fingerprint = fingerprint;
	}

	public String getSwltId() {
		return swltId;
	}

	public void setSwltId(final String swltId) {
		this.swltId = swltId;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(final String customerId) {
		this.customerId = customerId;
	}
}
