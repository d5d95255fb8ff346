/*
 * Carries an EPG format as the JAXB root element epgFormat: href as an attribute, the other values
 * as child elements, with formatName written under the element name "name".
 */
package com.ericsson.cms.epgmgmt.data;

import com.ericsson.cms.epgmgmt.entity.EpgFormat;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB reference to an EPG format: its link, id, name, type and version.
 */
@XmlRootElement(name = "epgFormat")
public class EpgFormatReference {
	private String href;
	private String id;
	private String formatName;
	private String type;
	private String version;

	public EpgFormatReference() {
	}

	/**
	 * Copies id, name, type and version but leaves href null until setHref; JAXB omits a null
	 * attribute, so the XML has no link until then.
	 */
	public EpgFormatReference(EpgFormat format) {
		this.id = format.getId();
		this.formatName = format.getFormatName();
		this.type = format.getType();
		this.version = format.getVersion();
	}

	@XmlAttribute
	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	@XmlElement
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@XmlElement(name = "name")
	public String getFormatName() {
		return formatName;
	}

	public void setFormatName(String formatName) {
		this.formatName = formatName;
	}

	@XmlElement
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@XmlElement
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
