package com.ericsson.cms.epgmgmt.export.bo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * One channel lineup row for XML export, bound by field access, with propOrder fixing the element
 * order. It shares the root element name "row" with the headend row, so the enclosing document,
 * not the element name, tells the two kinds apart.
 */
@XmlRootElement(name = "row")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RowType_SGD_LINEUP", propOrder = { "clrowid", "clstationnum", "clheadendid", "cldevice", "cltmschan", "clservicetier",
		"cleffectivedate", "clexpirationdate", "clgeneric" })
public class RowTypeSGDLINEUP {

	@XmlElement(name = "CL_ROW_ID", required = true)
	private BigDecimal clrowid;
	@XmlElement(name = "CL_STATION_NUM", required = true)
	private String clstationnum;
	@XmlElement(name = "CL_HEADEND_ID", required = true)
	private String clheadendid;
	@XmlElement(name = "CL_DEVICE")
	private String cldevice;
	@XmlElement(name = "CL_TMS_CHAN", required = true)
	private String cltmschan;
	@XmlElement(name = "CL_SERVICE_TIER", required = true)
	private String clservicetier;
	// Dates are held as XMLGregorianCalendar so JAXB writes them in XML Schema date or dateTime
	// form instead of a Java date string.
	@XmlElement(name = "CL_EFFECTIVE_DATE")
	private XMLGregorianCalendar cleffectivedate;
	@XmlElement(name = "CL_EXPIRATION_DATE")
	private XMLGregorianCalendar clexpirationdate;
	// Not filled by the extractor; stays null, and then no CL_GENERIC elements are written, unless
	// a caller adds items.
	@XmlElement(name = "CL_GENERIC")
	private List<GenericType> clgeneric;
	
	/*
	 * Gets the value of the clrowid property.
	 * 
	 * @return possible object is {@link BigDecimal }
	 */
	public BigDecimal getCLROWID() {
		return clrowid;
	}

	/*
	 * Sets the value of the clrowid property.
	 * 
	 * @param value allowed object is {@link BigDecimal }
	 */
	public void setCLROWID(BigDecimal value) {
		this.clrowid = value;
	}

	/*
	 * Gets the value of the clstationnum property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getCLSTATIONNUM() {
		return clstationnum;
	}

	/*
	 * Sets the value of the clstationnum property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setCLSTATIONNUM(String value) {
		this.clstationnum = value;
	}

	/*
	 * Gets the value of the clheadendid property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getCLHEADENDID() {
		return clheadendid;
	}

	/*
	 * Sets the value of the clheadendid property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setCLHEADENDID(String value) {
		this.clheadendid = value;
	}

	/*
	 * Gets the value of the cldevice property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getCLDEVICE() {
		return cldevice;
	}

	/*
	 * Sets the value of the cldevice property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setCLDEVICE(String value) {
		this.cldevice = value;
	}

	/*
	 * Gets the value of the cltmschan property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getCLTMSCHAN() {
		return cltmschan;
	}

	/*
	 * Sets the value of the cltmschan property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setCLTMSCHAN(String value) {
		this.cltmschan = value;
	}

	/*
	 * Gets the value of the clservicetier property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getCLSERVICETIER() {
		return clservicetier;
	}

	/*
	 * Sets the value of the clservicetier property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setCLSERVICETIER(String value) {
		this.clservicetier = value;
	}

	/*
	 * Gets the value of the cleffectivedate property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 */
	public XMLGregorianCalendar getCLEFFECTIVEDATE() {
		return cleffectivedate;
	}

	/*
	 * Sets the value of the cleffectivedate property.
	 * 
	 * @param value allowed object is {@link XMLGregorianCalendar }
	 */
	public void setCLEFFECTIVEDATE(XMLGregorianCalendar value) {
		this.cleffectivedate = value;
	}

	/*
	 * Gets the value of the clexpirationdate property.
	 * 
	 * @return possible object is {@link XMLGregorianCalendar }
	 */
	public XMLGregorianCalendar getCLEXPIRATIONDATE() {
		return clexpirationdate;
	}

	/*
	 * Sets the value of the clexpirationdate property.
	 * 
	 * @param value allowed object is {@link XMLGregorianCalendar }
	 */
	public void setCLEXPIRATIONDATE(XMLGregorianCalendar value) {
		this.clexpirationdate = value;
	}

	/*
	 * Gets the value of the clgeneric property.
	 * 
	 * <p> This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object.
	 * 
	 * <p> For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getCLGENERIC().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p> Objects of the following type(s) are allowed in the list {@link GenericType }
	 * 
	 * 
	 */
	public List<GenericType> getCLGENERIC() {
		// Lazy creation means callers may add directly to the returned list; it is the live list,
		// not a copy.
		if (clgeneric == null) {
			clgeneric = new ArrayList<GenericType>();
		}
		return this.clgeneric;
	}

	public void setClgeneric(List<GenericType> clgeneric) {
		this.clgeneric = clgeneric;
	}
}
