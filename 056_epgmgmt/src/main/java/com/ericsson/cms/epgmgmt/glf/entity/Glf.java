/*
 * Maps the root glf element of the guide document for JAXB, which reads and writes the fields
 * directly rather than through the accessors. It carries the lang and supplier attributes, one
 * listings element, one lineups element and one notices element. The channel list is wrapped in a
 * channels element with one c element per channel. Field access binds every non-static,
 * non-transient field, so the three unannotated namespace fields are bound as child elements named
 * after the fields, not as attributes; GlfAttributes maps those values as attributes.
 */
package com.ericsson.cms.epgmgmt.glf.entity;

import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "glf")
@XmlAccessorType(XmlAccessType.FIELD)
public class Glf {

	@XmlAttribute(name = "lang")
	private String lang;

	@XmlAttribute(name = "supplier")
	private String supplier;

	private String xmlns;
	private String xsi;
	private String schemaLocation;

	@XmlElement(name = "listings")
	private GlfListing glfListing;

	@XmlElement(name = "lineups")
	private GlfLineups glfLineups = new GlfLineups();

	@XmlElementWrapper(name = "channels")
	@XmlElement(name = "c")
	private List<GlfChannel> glfChannelList = Lists.newArrayList();

	@XmlElement(name = "notices")
	private GlfNotices glfnotices;

	public List<GlfChannel> getGlfChannelList() {
		return glfChannelList;
	}

	public GlfListing getGlfListing() {
		return glfListing;
	}

	public void setGlfListing(GlfListing glfListing) {
		this.glfListing = glfListing;
	}

	public void setGlfLineups(GlfLineups glfLineups) {
		this.glfLineups = glfLineups;
	}

	public GlfLineups getGlfLineups() {
		return glfLineups;
	}

	public void setGlfChannelList(List<GlfChannel> glfChannelList) {
		this.glfChannelList = glfChannelList;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getSupplier() {
		return supplier;
	}

	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}

	public GlfNotices getGlfnotices() {
		return glfnotices;
	}

	public void setGlfnotices(GlfNotices glfnotices) {
		this.glfnotices = glfnotices;
	}

	public String getXmlns() {
		return xmlns;
	}

	public void setXmlns(String xmlns) {
		this.xmlns = xmlns;
	}

	public String getXsi() {
		return xsi;
	}

	public void setXsi(String xsi) {
		this.xsi = xsi;
	}

	public String getSchemaLocation() {
		return schemaLocation;
	}

	public void setSchemaLocation(String schemaLocation) {
		this.schemaLocation = schemaLocation;
	}

}
