/*
 * Binds the general information element: who issued the license and when it was generated. Both
 * values are kept as raw strings, with no date parsing or validation here.
 */
package com.ericsson.cms.prepack.license.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class GeneralInfo {
	/**
	 * The XML element is named generated, while the field is generatedDate.
	 */
	@XmlElement(name = "generated")
	private String generatedDate;
	private String issuer;

	public GeneralInfo() {}

	public GeneralInfo(final String generatedDate, final String issuer) {
		this.generatedDate = generatedDate;
		this.issuer = issuer;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(final String issuer) {
		this.issuer = issuer;
	}

	public String getGeneratedDate() {
		return generatedDate;
	}

	public void setGeneratedDate(final String generatedDate) {
		this.generatedDate = generatedDate;
	}
}
