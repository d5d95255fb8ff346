package com.ericsson.cms.epgmgmt.etvinternal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field-bound JAXB type. propOrder fixes the output order of the HE_ elements, so a new field must
 * be added there as well.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RowType_SGD_HEADEND", propOrder = { "heheadendid", "hecommunityname", "hecountyname", "hecountysize",
    "hestcountycode", "hestateserved", "hezipcode", "hedmacode", "hedmaname", "hemsocode", "hedmarank", "heheadendname",
    "heheadendlocation", "hemsoname", "hetimezonecode", "heheadendtype", "heheadendcountry", "hegeneric" })
public class RowTypeSGDHEADEND {

  // Marked required for schema generation. JAXB does not reject a missing value when
  // unmarshalling, so this can still be null.
  @XmlElement(name = "HE_HEADEND_ID", required = true)
  protected String heheadendid;
  @XmlElement(name = "HE_COMMUNITY_NAME")
  protected String hecommunityname;
  @XmlElement(name = "HE_COUNTY_NAME")
  protected String hecountyname;
  @XmlElement(name = "HE_COUNTY_SIZE")
  protected String hecountysize;
  @XmlElement(name = "HE_ST_COUNTY_CODE")
  protected String hestcountycode;
  @XmlElement(name = "HE_STATE_SERVED")
  protected String hestateserved;
  @XmlElement(name = "HE_ZIP_CODE")
  protected String hezipcode;
  @XmlElement(name = "HE_DMA_CODE")
  protected String hedmacode;
  @XmlElement(name = "HE_DMA_NAME")
  protected String hedmaname;
  // The only numeric column in this row. A non-numeric HE_MSO_CODE does not parse as a number.
  @XmlElement(name = "HE_MSO_CODE")
  protected BigDecimal hemsocode;
  // DMA rank is kept as text, not as a number.
  @XmlElement(name = "HE_DMA_RANK")
  protected String hedmarank;
  @XmlElement(name = "HE_HEADEND_NAME")
  protected String heheadendname;
  // Required in the schema, but not enforced on unmarshalling.
  @XmlElement(name = "HE_HEADEND_LOCATION", required = true)
  protected String heheadendlocation;
  // Required in the schema, but not enforced on unmarshalling.
  @XmlElement(name = "HE_MSO_NAME", required = true)
  protected String hemsoname;
  // Required in the schema, but not enforced on unmarshalling.
  @XmlElement(name = "HE_TIME_ZONE_CODE", required = true)
  protected String hetimezonecode;
  // Text that is not a HeadendType constant name does not map to an enum value.
  @XmlElement(name = "HE_HEADEND_TYPE")
  protected HeadendType heheadendtype;
  @XmlElement(name = "HE_HEADEND_COUNTRY")
  protected String heheadendcountry;
  // Repeated HE_GENERIC elements, kept in document order.
  @XmlElement(name = "HE_GENERIC")
  protected List<GenericType> hegeneric;

  /**
   * Gets the value of the heheadendid property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getHEHEADENDID() {
    return heheadendid;
  }

  /**
   * Sets the value of the heheadendid property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setHEHEADENDID(String value) {
    this.heheadendid = value;
  }

  /**
   * Gets the value of the hecommunityname property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getHECOMMUNITYNAME() {
    return hecommunityname;
  }

  /**
   * Sets the value of the hecommunityname property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setHECOMMUNITYNAME(String value) {
    this.hecommunityname = value;
  }

  /**
   * Gets the value of the hecountyname property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getHECOUNTYNAME() {
    return hecountyname;
  }

  /**
   * Sets the value of the hecountyname property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setHECOUNTYNAME(String value) {
    this.hecountyname = value;
  }

  /**
   * Gets the value of the hecountysize property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getHECOUNTYSIZE() {
    return hecountysize;
  }

  /**
   * Sets the value of the hecountysize property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setHECOUNTYSIZE(String value) {
    this.hecountysize = value;
  }

  /**
   * Gets the value of the hestcountycode property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getHESTCOUNTYCODE() {
    return hestcountycode;
  }

  /**
   * Sets the value of the hestcountycode property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setHESTCOUNTYCODE(String value) {
    this.hestcountycode = value;
  }

  /**
   * Gets the value of the hestateserved property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getHESTATESERVED() {
    return hestateserved;
  }

  /**
   * Sets the value of the hestateserved property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setHESTATESERVED(String value) {
    this.hestateserved = value;
  }

  /**
   * Gets the value of the hezipcode property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getHEZIPCODE() {
    return hezipcode;
  }

  /**
   * Sets the value of the hezipcode property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setHEZIPCODE(String value) {
    this.hezipcode = value;
  }

  /**
   * Gets the value of the hedmacode property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getHEDMACODE() {
    return hedmacode;
  }

  /**
   * Sets the value of the hedmacode property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setHEDMACODE(String value) {
    this.hedmacode = value;
  }

  /**
   * Gets the value of the hedmaname property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getHEDMANAME() {
    return hedmaname;
  }

  /**
   * Sets the value of the hedmaname property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setHEDMANAME(String value) {
    this.hedmaname = value;
  }

  /**
   * Gets the value of the hemsocode property.
   * 
   * @return possible object is {@link BigDecimal }
   * 
   */
  public BigDecimal getHEMSOCODE() {
    return hemsocode;
  }

  /**
   * Sets the value of the hemsocode property.
   * 
   * @param value
   *          allowed object is {@link BigDecimal }
   * 
   */
  public void setHEMSOCODE(BigDecimal value) {
    this.hemsocode = value;
  }

  /**
   * Gets the value of the hedmarank property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getHEDMARANK() {
    return hedmarank;
  }

  /**
   * Sets the value of the hedmarank property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setHEDMARANK(String value) {
    this.hedmarank = value;
  }

  /**
   * Gets the value of the heheadendname property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getHEHEADENDNAME() {
    return heheadendname;
  }

  /**
   * Sets the value of the heheadendname property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setHEHEADENDNAME(String value) {
    this.heheadendname = value;
  }

  /**
   * Gets the value of the heheadendlocation property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getHEHEADENDLOCATION() {
    return heheadendlocation;
  }

  /**
   * Sets the value of the heheadendlocation property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setHEHEADENDLOCATION(String value) {
    this.heheadendlocation = value;
  }

  /**
   * Gets the value of the hemsoname property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getHEMSONAME() {
    return hemsoname;
  }

  /**
   * Sets the value of the hemsoname property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setHEMSONAME(String value) {
    this.hemsoname = value;
  }

  /**
   * Gets the value of the hetimezonecode property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getHETIMEZONECODE() {
    return hetimezonecode;
  }

  /**
   * Sets the value of the hetimezonecode property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setHETIMEZONECODE(String value) {
    this.hetimezonecode = value;
  }

  /**
   * Gets the value of the heheadendtype property.
   * 
   * @return possible object is {@link HeadendType }
   * 
   */
  public HeadendType getHEHEADENDTYPE() {
    return heheadendtype;
  }

  /**
   * Sets the value of the heheadendtype property.
   * 
   * @param value
   *          allowed object is {@link HeadendType }
   * 
   */
  public void setHEHEADENDTYPE(HeadendType value) {
    this.heheadendtype = value;
  }

  /**
   * Gets the value of the heheadendcountry property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getHEHEADENDCOUNTRY() {
    return heheadendcountry;
  }

  /**
   * Sets the value of the heheadendcountry property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setHEHEADENDCOUNTRY(String value) {
    this.heheadendcountry = value;
  }

  /**
   * Gets the value of the hegeneric property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a
   * snapshot. Therefore any modification you make to the returned list will
   * be present inside the JAXB object. This is why there is not a
   * <CODE>set</CODE> method for the hegeneric property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getHEGENERIC().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link GenericType }
   * 
   * 
   */
  public List<GenericType> getHEGENERIC() {
    // Created lazily, so the getter never returns null and additions go straight into the row.
    if (hegeneric == null) {
      hegeneric = new ArrayList<GenericType>();
    }
    return this.hegeneric;
  }

}
