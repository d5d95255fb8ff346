package com.ericsson.cms.epgmgmt.export.bo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for one credits entry; the four elements are written in the order given by
 * propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CREDITS_NAME_ROLE_Type", propOrder = { "creditsfirstname", "creditslastname", "creditsroledesc",
		"creditseq" })
public class CREDITSNAMEROLEType {

	@XmlElement(name = "CREDITS_FIRST_NAME")
	private String creditsfirstname;
	@XmlElement(name = "CREDITS_LAST_NAME")
	private String creditslastname;
	@XmlElement(name = "CREDITS_ROLE_DESC")
	private String creditsroledesc;
	// The sequence is kept as text, so ordering by it is string order, not numeric.
	@XmlElement(name = "CREDITS_SEQ")
	private String creditseq;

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
	 * Gets the value of the creditseq property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCREDITSEQ() {
		return creditseq;
	}

	/**
	 * Sets the value of the creditseq property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCREDITSEQ(String creditseq) {
		this.creditseq = creditseq;
	}

}
