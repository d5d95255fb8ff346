package com.ericsson.cms.prepack.license.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlValue;

/**
 * The PKIsignature element of a licence file: the Base64 signature over the licence body.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PKIsignature {

	@XmlValue
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(final String value) {
		this.value = value;
	}
}
