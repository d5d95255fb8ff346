package com.ericsson.cms.epgmgmt.export.bo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One headend row for XML export, bound by JAXB field access, so the annotations on the private
 * fields (not the getters) decide element names and the propOrder fixes the element order in the
 * output. Renaming a field without updating propOrder makes the JAXB context fail to build.
 */
@XmlRootElement(name = "row")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RowType_SGD_HEADEND", propOrder = { "heheadendid", "hecommunityname", "hecountyname", "hecountysize", "hestcountycode",
		"hestateserved", "hezipcode", "hedmacode", "hedmaname", "hemsocode", "hedmarank", "heheadendname", "heheadendlocation", "hemsoname",
		"hetimezonecode", "heheadendtype", "heheadendcountry", "hegeneric" })
public class RowTypeSGDHEADEND {

	// required = true only marks the element as mandatory in a generated schema; JAXB does not
	// reject a null value here when marshalling, it just omits the element.
	@XmlElement(name = "HE_HEADEND_ID", required = true)
	private String heheadendid;
	@XmlElement(name = "HE_COMMUNITY_NAME")
	private String hecommunityname;
	@XmlElement(name = "HE_COUNTY_NAME")
	private String hecountyname;
	@XmlElement(name = "HE_COUNTY_SIZE")
	private String hecountysize;
	@XmlElement(name = "HE_ST_COUNTY_CODE")
	private String hestcountycode;
	@XmlElement(name = "HE_STATE_SERVED")
	private String hestateserved;
	@XmlElement(name = "HE_ZIP_CODE", required = true)
	private String hezipcode;
	@XmlElement(name = "HE_DMA_CODE")
	private String hedmacode;
	@XmlElement(name = "HE_DMA_NAME")
	private String hedmaname;
	// The only numeric column of the row, filled from getBigDecimal so the exported value keeps
	// the database's scale rather than going through a double.
	@XmlElement(name = "HE_MSO_CODE")
	private BigDecimal hemsocode;
	@XmlElement(name = "HE_DMA_RANK")
	private String hedmarank;
	@XmlElement(name = "HE_HEADEND_NAME")
	private String heheadendname;
	@XmlElement(name = "HE_HEADEND_LOCATION", required = true)
	private String heheadendlocation;
	@XmlElement(name = "HE_MSO_NAME", required = true)
	private String hemsoname;
	@XmlElement(name = "HE_TIME_ZONE_CODE", required = true)
	private String hetimezonecode;
	@XmlElement(name = "HE_HEADEND_TYPE", required = true)
	private String heheadendtype;
	@XmlElement(name = "HE_HEADEND_COUNTRY")
	private String heheadendcountry;
	// Never filled by the extractor, so it stays null and JAXB writes no HE_GENERIC elements
	// unless a caller adds items.
	@XmlElement(name = "HE_GENERIC")
	private List<GenericType> hegeneric;

	/*
	 * Gets the value of the heheadendid property. 
	 * 
	 * @return possible object is {@link String }
	 */
	public String getHEHEADENDID() {
		return heheadendid;
	}

	/*
	 * Sets the value of the heheadendid property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setHEHEADENDID(String value) {
		this.heheadendid = value;
	}

	/*
	 * Gets the value of the hecommunityname property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getHECOMMUNITYNAME() {
		return hecommunityname;
	}

	/*
	 * Sets the value of the hecommunityname property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setHECOMMUNITYNAME(String value) {
		this.hecommunityname = value;
	}

	/*
	 * Gets the value of the hecountyname property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getHECOUNTYNAME() {
		return hecountyname;
	}

	/*
	 * Sets the value of the hecountyname property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setHECOUNTYNAME(String value) {
		this.hecountyname = value;
	}

	/*
	 * Gets the value of the hecountysize property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getHECOUNTYSIZE() {
		return hecountysize;
	}

	/*
	 * Sets the value of the hecountysize property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setHECOUNTYSIZE(String value) {
		this.hecountysize = value;
	}

	/*
	 * Gets the value of the hestcountycode property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getHESTCOUNTYCODE() {
		return hestcountycode;
	}

	/*
	 * Sets the value of the hestcountycode property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setHESTCOUNTYCODE(String value) {
		this.hestcountycode = value;
	}

	/*
	 * Gets the value of the hestateserved property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getHESTATESERVED() {
		return hestateserved;
	}

	/*
	 * Sets the value of the hestateserved property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setHESTATESERVED(String value) {
		this.hestateserved = value;
	}

	/*
	 * Gets the value of the hezipcode property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getHEZIPCODE() {
		return hezipcode;
	}

	/*
	 * Sets the value of the hezipcode property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setHEZIPCODE(String value) {
		this.hezipcode = value;
	}

	/*
	 * Gets the value of the hedmacode property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getHEDMACODE() {
		return hedmacode;
	}

	/*
	 * Sets the value of the hedmacode property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setHEDMACODE(String value) {
		this.hedmacode = value;
	}

	/*
	 * Gets the value of the hedmaname property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getHEDMANAME() {
		return hedmaname;
	}

	/*
	 * Sets the value of the hedmaname property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setHEDMANAME(String value) {
		this.hedmaname = value;
	}

	/*
	 * Gets the value of the hemsocode property.
	 * 
	 * @return possible object is {@link BigDecimal }
	 */
	public BigDecimal getHEMSOCODE() {
		return hemsocode;
	}

	/*
	 * Sets the value of the hemsocode property.
	 * 
	 * @param value allowed object is {@link BigDecimal }
	 */
	public void setHEMSOCODE(BigDecimal value) {
		this.hemsocode = value;
	}

	/*
	 * Gets the value of the hedmarank property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getHEDMARANK() {
		return hedmarank;
	}

	/*
	 * Sets the value of the hedmarank property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setHEDMARANK(String value) {
		this.hedmarank = value;
	}

	/*
	 * Gets the value of the heheadendname property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getHEHEADENDNAME() {
		return heheadendname;
	}

	/*
	 * Sets the value of the heheadendname property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setHEHEADENDNAME(String value) {
		this.heheadendname = value;
	}

	/*
	 * Gets the value of the heheadendlocation property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getHEHEADENDLOCATION() {
		return heheadendlocation;
	}

	/*
	 * Sets the value of the heheadendlocation property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setHEHEADENDLOCATION(String value) {
		this.heheadendlocation = value;
	}

	/*
	 * Gets the value of the hemsoname property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getHEMSONAME() {
		return hemsoname;
	}

	/*
	 * Sets the value of the hemsoname property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setHEMSONAME(String value) {
		this.hemsoname = value;
	}

	/*
	 * Gets the value of the hetimezonecode property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getHETIMEZONECODE() {
		return hetimezonecode;
	}

	/*
	 * Sets the value of the hetimezonecode property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setHETIMEZONECODE(String value) {
		this.hetimezonecode = value;
	}

	/*
	 * Gets the value of the hegeneric property.
	 * 
	 * <p> This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object.
	 * 
	 * <p> For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getHEGENERIC().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p> Objects of the following type(s) are allowed in the list {@link GenericType }
	 */
	public List<GenericType> getHEGENERIC() {
		// Created lazily so callers can always add to the returned list; calling this getter on an
		// empty row therefore leaves an empty list behind instead of null.
		if (hegeneric == null) {
			hegeneric = new ArrayList<GenericType>();
		}
		return this.hegeneric;
	}

	// Replaces the list by reference; a null here is undone by the next getHEGENERIC call, which
	// puts an empty list in its place.
	public void setHegeneric(List<GenericType> hegeneric) {
		this.hegeneric = hegeneric;
	}

	// The headend type and country accessors come after the generic list in the file, but their
	// place in the XML is set by propOrder, not by the order of these methods.
	public String getHEHEADENDTYPE() {
		return heheadendtype;
	}

	public void setHEHEADENDTYPE(String heheadendtype) {
		this.heheadendtype = heheadendtype;
	}

	public String getHEHEADENDCOUNTRY() {
		return heheadendcountry;
	}

	public void setHEHEADENDCOUNTRY(String heheadendcountry) {
		this.heheadendcountry = heheadendcountry;
	}
}
