package com.ericsson.cms.epgmgmt.export.bo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binding for one cast entry; the four elements are written in the order given by propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CAST_NAME_ROLE_Type", propOrder = { "castfirstname", "castlastname", "castroledesc", "castseq" })
public class CASTNAMEROLEType {

	@XmlElement(name = "CAST_FIRST_NAME")
	private String castfirstname;
	@XmlElement(name = "CAST_LAST_NAME")
	private String castlastname;
	@XmlElement(name = "CAST_ROLE_DESC")
	private String castroledesc;
	// The sequence is kept as text, so ordering by it is string order, not numeric.
	@XmlElement(name = "CAST_SEQ")
	private String castseq;

	/**
	 * Gets the value of the castfirstname property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCASTFIRSTNAME() {
		return castfirstname;
	}

	/**
	 * Sets the value of the castfirstname property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCASTFIRSTNAME(String value) {
		this.castfirstname = value;
	}

	/**
	 * Gets the value of the castlastname property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCASTLASTNAME() {
		return castlastname;
	}

	/**
	 * Sets the value of the castlastname property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCASTLASTNAME(String value) {
		this.castlastname = value;
	}

	/**
	 * Gets the value of the castroledesc property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCASTROLEDESC() {
		return castroledesc;
	}

	/**
	 * Sets the value of the castroledesc property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCASTROLEDESC(String value) {
		this.castroledesc = value;
	}

	/**
	 * Gets the value of the castseq property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCASTSEQ() {
		return castseq;
	}

	/**
	 * Sets the value of the castseq property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCASTSEQ(String castseq) {
		this.castseq = castseq;
	}

}
