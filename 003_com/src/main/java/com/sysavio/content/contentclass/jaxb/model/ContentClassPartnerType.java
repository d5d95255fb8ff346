/*
 * JAXB binding of one partner entry in a content class document. It holds the partner name and the
 * partner's own metadata rules, both as child elements.
 */
package com.sysavio.content.contentclass.jaxb.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A partner of a content class in XML, with its metadata rules.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContentClassPartnerType")
public class ContentClassPartnerType {

	@XmlElement(name = "name")
	protected String name;
	/**
	 * Null when the partner has no metadata element.
	 */
	@XmlElement(name = "metadata")
	protected MetadataType metadata;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public MetadataType getMetadata() {
		return metadata;
	}

	public void setMetadata(MetadataType value) {
		this.metadata = value;
	}

}
