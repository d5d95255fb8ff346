/*
 * JAXB binding of the contentClass root document that ContentClassJaxbService reads and writes.
 * version and id are attributes and the rest are child elements. Every member is a nullable
 * wrapper or object, so any part missing from the XML reads back as null.
 */
package com.sysavio.content.contentclass.jaxb.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A content class in XML (root element contentClass); as an entry of a reference title's allowed content classes only its id and name are set.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContentClassType")
@XmlRootElement(name = "contentClass")
public class ContentClassType {

	@XmlAttribute(name = "version")
	protected String version;
	@XmlAttribute(name = "id")
	protected Long id;
	/**
	 * A nullable Integer, so a missing type element reads back as null, not 0.
	 */
	@XmlElement(name = "type")
	protected Integer type;
	@XmlElement(name = "isDefault")
	protected Boolean isDefault;
	@XmlElement(name = "name")
	protected String name;
	@XmlElement(name = "description")
	protected String description;
	@XmlElement(name = "usage")
	protected String usage;
	@XmlElement(name = "metadata")
	protected MetadataType metadata;
	/**
	 * Null when the document has no partners element. unmarshalContentClassWithPartners checks for
	 * this before reading the list.
	 */
	@XmlElement(name = "partners")
	protected ContentClassPartnerListType partners;

	/**
	 * JAXB creates instances through this no-argument constructor before it fills the fields.
	 */
	public ContentClassType() {
	}

	/**
	 * Sets only id and name and leaves every other member null, so JAXB writes no element for
	 * those members.
	 */
	public ContentClassType(Long id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String value) {
		this.version = value;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long value) {
		this.id = value;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer value) {
		this.type = value;
	}

	public Boolean isIsDefault() {
		return isDefault;
	}

	public void setIsDefault(Boolean value) {
		this.isDefault = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public String getUsage() {
		return usage;
	}

	public void setUsage(String value) {
		this.usage = value;
	}

	public MetadataType getMetadata() {
		return metadata;
	}

	public void setMetadata(MetadataType value) {
		this.metadata = value;
	}

	public ContentClassPartnerListType getPartners() {
		return partners;
	}

	public void setPartners(ContentClassPartnerListType value) {
		this.partners = value;
	}

}
