/*
 * Holds a CA certificate and a product certificate as plain strings. It has no @XmlRootElement, so
 * JAXB binds it as nested content, with the fields mapped by name to child elements cacert and
 * prodcert.
 */
package com.ericsson.cms.prepack.license.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class Certificatechain {
	private String cacert;
	private String prodcert;

	public Certificatechain() {}

	public Certificatechain(final String cacert, final String prodcert) {
		this.cacert = cacert;
		this.prodcert = prodcert;
	}

	public String getCacert() {
		return cacert;
	}

	public void setCacert(final String cacert) {
		this.cacert = cacert;
	}

	public String getProdcert() {
		return prodcert;
	}

	public void setProdcert(final String prodcert) {
		this.prodcert = prodcert;
	}

}
