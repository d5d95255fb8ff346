package com.sysavio.neptune.usermgmt.external.ldap.conf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ProviderConfiguration complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ProviderConfiguration">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="externalUser" type="ExternalUserType"/>
 *         &lt;element name="searchQueries" type="ProviderSearchConfiguration"/>
 *         &lt;element name="sortFieldName" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="synchronizationInterval" use="required" type="{http://www.w3.org/2001/XMLSchema}long" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProviderConfiguration", propOrder = { "externalUser", "searchQueries", "sortFieldName" })
public class ProviderConfiguration {

  // Both elements are required and must precede any sortFieldName entries.
  @XmlElement(required = true)
  protected ExternalUserType         externalUser;
  @XmlElement(required = true)
  protected ProviderSearchConfiguration searchQueries;
  // Null until first read. Zero or more entries are allowed, and their order is kept as written in
  // the XML.
  protected List<String>             sortFieldName;
  // Required attribute stored as a primitive. If it is never set, it reads as 0 rather than null.
  @XmlAttribute(required = true)
  protected long                     synchronizationInterval;

  /**
   * Gets the value of the externalUser property.
   * 
   * @return possible object is {@link ExternalUserType }
   */
  public ExternalUserType getExternalUser() {
    return externalUser;
  }

  /**
   * Sets the value of the externalUser property.
   * 
   * @param value
   *          allowed object is {@link ExternalUserType }
   */
  public void setExternalUser(ExternalUserType value) {
    this.externalUser = value;
  }

  /**
   * Gets the value of the searchQueries property.
   * 
   * @return possible object is {@link ProviderSearchConfiguration }
   */
  public ProviderSearchConfiguration getSearchQueries() {
    return searchQueries;
  }

  /**
   * Sets the value of the searchQueries property.
   * 
   * @param value
   *          allowed object is {@link ProviderSearchConfiguration }
   */
  public void setSearchQueries(ProviderSearchConfiguration value) {
    this.searchQueries = value;
  }

  /**
   * Gets the value of the sortFieldName property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is
   * not a <CODE>set</CODE> method for the sortFieldName property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getSortFieldName().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link String }
   * 
   * 
   */
  public List<String> getSortFieldName() {
    // Created lazily, so the getter never returns null and an absent element yields an empty list.
    // Changes go through this live list because there is no setter.
    if (sortFieldName == null) {
      sortFieldName = new ArrayList<String>();
    }
    return this.sortFieldName;
  }

  /**
   * Gets the value of the synchronizationInterval property.
   * 
   */
  public long getSynchronizationInterval() {
    return synchronizationInterval;
  }

  /**
   * Sets the value of the synchronizationInterval property.
   * 
   */
  public void setSynchronizationInterval(long value) {
    this.synchronizationInterval = value;
  }

}
