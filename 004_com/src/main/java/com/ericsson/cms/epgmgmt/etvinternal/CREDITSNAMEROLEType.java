package com.ericsson.cms.epgmgmt.etvinternal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field-bound JAXB type. propOrder sets the element order, and the list element is named
 * CREDIT_IMAGE, not CREDITS_IMAGE.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CREDITS_NAME_ROLE_Type", propOrder = { "creditsfirstname", "creditslastname", "creditsroledesc", "creditsseq", "creditimage" })
public class CREDITSNAMEROLEType {

	@XmlElement(name = "CREDITS_FIRST_NAME")
	protected String creditsfirstname;
	@XmlElement(name = "CREDITS_LAST_NAME")
	protected String creditslastname;
	@XmlElement(name = "CREDITS_ROLE_DESC")
	protected String creditsroledesc;
	@XmlElement(name = "CREDITS_SEQ")
	protected BigDecimal creditsseq;
	// Repeated CREDIT_IMAGE elements map into this list in document order.
	@XmlElement(name = "CREDIT_IMAGE")
	protected List<String> creditimage;

	/**
	 * Gets the value of the creditsfirstname property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCREDITSFIRSTNAME() {
		return creditsfirstname;
	}

	/**
	 * Sets the value of the creditsfirstname property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCREDITSFIRSTNAME(String value) {
		this.creditsfirstname = value;
	}

	/**
	 * Gets the value of the creditslastname property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCREDITSLASTNAME() {
		return creditslastname;
	}

	/**
	 * Sets the value of the creditslastname property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCREDITSLASTNAME(String value) {
		this.creditslastname = value;
	}

	/**
	 * Gets the value of the creditsroledesc property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCREDITSROLEDESC() {
		return creditsroledesc;
	}

	/**
	 * Sets the value of the creditsroledesc property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCREDITSROLEDESC(String value) {
		this.creditsroledesc = value;
	}

	/**
	 * Gets the value of the creditsseq property.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getCREDITSSEQ() {
		return creditsseq;
	}

	/**
	 * Sets the value of the creditsseq property.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setCREDITSSEQ(BigDecimal value) {
		this.creditsseq = value;
	}

	/**
	 * Gets the value of the creditimage property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the creditimage property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getCREDITIMAGE().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link String }
	 * 
	 * 
	 */
	public List<String> getCREDITIMAGE() {
		// Created lazily, so callers always receive a list they can modify.
		if (creditimage == null) {
			creditimage = new ArrayList<String>();
		}
		return this.creditimage;
	}

}
