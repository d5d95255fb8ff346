/*
 * JAXB binding of the metadata root document, made of a version attribute, an optional reference
 * title and the asset rules. ContentClassJaxbService reads it as a document of its own. It is also
 * nested in content class and partner documents.
 */
package com.sysavio.content.contentclass.jaxb.model;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The metadata rules of a content class in XML (root element metadata).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MetadataType")
@XmlRootElement(name = "metadata")
public class MetadataType {

	@XmlAttribute(name = "version")
	protected String version;
	/**
	 * Null when the element is missing.
	 */
	@XmlElement(name = "referenceTitle")
	protected ReferenceTitleType referenceTitle;
	@XmlElement(name = "asset")
	protected List<AssetType> asset;

	public String getVersion() {
		return version;
	}

	public void setVersion(String value) {
		this.version = value;
	}

	public ReferenceTitleType getReferenceTitle() {
		return referenceTitle;
	}

	public void setReferenceTitle(ReferenceTitleType value) {
		this.referenceTitle = value;
	}

	/**
	 * @return the live list (never null)
	 */
	public List<AssetType> getAsset() {
		// Built on first access and has no setter, so assets are added through the returned list.
		if (asset == null) {
			asset = new ArrayList<AssetType>();
		}
		return asset;
	}

}
