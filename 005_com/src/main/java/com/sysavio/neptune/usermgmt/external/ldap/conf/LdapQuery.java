package com.sysavio.neptune.usermgmt.external.ldap.conf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for LdapQuery complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="LdapQuery">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="baseDN" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="filterExpression" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="searchControls" type="LdapSearchControls" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LdapQuery", propOrder = { "baseDN", "filterExpression", "searchControls" })
public class LdapQuery {

  // Optional. Null when the element is absent.
  protected String             baseDN;
  // Required. It is evaluated with positional arguments supplied by the caller, and the user-name
  // query passes exactly one.
  @XmlElement(required = true)
  protected String             filterExpression;
  // Optional. Null means the query specifies no controls of its own.
  protected LdapSearchControls searchControls;

  /**
   * Gets the value of the baseDN property.
   * 
   * @return possible object is {@link String }
   */
  public String getBaseDN() {
    return baseDN;
  }

  /**
   * Sets the value of the baseDN property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setBaseDN(String value) {
    this.baseDN = value;
  }

  /**
   * Gets the value of the filterExpression property.
   * 
   * @return possible object is {@link String }
   */
  public String getFilterExpression() {
    return filterExpression;
  }

  /**
   * Sets the value of the filterExpression property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setFilterExpression(String value) {
    this.filterExpression = value;
  }

  /**
   * Gets the value of the searchControls property.
   * 
   * @return possible object is {@link LdapSearchControls }
   */
  public LdapSearchControls getSearchControls() {
    return searchControls;
  }

  /**
   * Sets the value of the searchControls property.
   * 
   * @param value
   *          allowed object is {@link LdapSearchControls }
   */
  public void setSearchControls(LdapSearchControls value) {
    this.searchControls = value;
  }

}
