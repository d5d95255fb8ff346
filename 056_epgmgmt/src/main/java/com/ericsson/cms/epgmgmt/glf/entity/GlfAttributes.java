/*
 * Binds only the header attributes of a glf root element, so they can be read or written without
 * listings, lineups or channels. The xmlns, xmlns:xsi and xsi:schemaLocation names carry their
 * prefixes inside the name strings themselves instead of through a namespace setting. All five
 * values are plain strings with no checks.
 */
package com.ericsson.cms.epgmgmt.glf.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "glf")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfAttributes {

	@XmlAttribute(name = "lang")
	private String lang;
	@XmlAttribute(name = "xmlns")
	private String xmlns;
	/**
	 * Same attribute data as the unannotated xsi field in Glf, which binds it as an element.
	 */
	@XmlAttribute(name = "xmlns:xsi")
	private String xsi;
	@XmlAttribute(name = "xsi:schemaLocation")
	private String schemaLocation;
	@XmlAttribute(name = "supplier")
	private String supplier;

	public String getLang() {
		return lang;
	}

	public String getXmlns() {
		return xmlns;
	}

	public String getXsi() {
		return xsi;
	}

	public String getSchemaLocation() {
		return schemaLocation;
	}

	public String getSupplier() {
		return supplier;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setXmlns(String xmlns) {
		this.xmlns = xmlns;
	}

	public void setXsi(String xsi) {
		this.xsi = xsi;
	}

	public void setSchemaLocation(String schemaLocation) {
		this.schemaLocation = schemaLocation;
	}

	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}

}
