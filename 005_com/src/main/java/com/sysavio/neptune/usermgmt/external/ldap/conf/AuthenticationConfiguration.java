package com.sysavio.neptune.usermgmt.external.ldap.conf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for AuthenticationConfiguration complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AuthenticationConfiguration">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="searchAndAuthenticate" type="AuthenticationWithSearchConfiguration" minOccurs="0"/>
 *         &lt;element name="authenticateOnly" type="AuthenticationOnlyConfiguration" minOccurs="0"/>
 *         &lt;element name="connectionOverrides" type="ConnectionConfiguration" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthenticationConfiguration", propOrder = { "searchAndAuthenticate", "authenticateOnly", "connectionOverrides" })
public class AuthenticationConfiguration {

  // FIELD access makes JAXB bind these fields directly, without calling the setters. All three
  // elements are optional. LdapUserAuthenticationService, not the schema, enforces that exactly
  // one of searchAndAuthenticate and authenticateOnly is present. The presence of the element
  // alone selects the mode.
  protected AuthenticationWithSearchConfiguration searchAndAuthenticate;
  protected AuthenticationOnlyConfiguration       authenticateOnly;
  // Null when the element is absent.
  protected ConnectionConfiguration               connectionOverrides;

  /**
   * Gets the value of the searchAndAuthenticate property.
   * 
   * @return possible object is {@link AuthenticationWithSearchConfiguration }
   */
  public AuthenticationWithSearchConfiguration getSearchAndAuthenticate() {
    // Null when absent. Callers treat non-null as "search mode is configured".
    return searchAndAuthenticate;
  }

  /**
   * Sets the value of the searchAndAuthenticate property.
   * 
   * @param value
   *          allowed object is {@link AuthenticationWithSearchConfiguration }
   */
  public void setSearchAndAuthenticate(AuthenticationWithSearchConfiguration value) {
    this.searchAndAuthenticate = value;
  }

  /**
   * Gets the value of the authenticateOnly property.
   * 
   * @return possible object is {@link AuthenticationOnlyConfiguration }
   */
  public AuthenticationOnlyConfiguration getAuthenticateOnly() {
    // Null when absent. Callers treat non-null as "authenticate-only mode is configured".
    return authenticateOnly;
  }

  /**
   * Sets the value of the authenticateOnly property.
   * 
   * @param value
   *          allowed object is {@link AuthenticationOnlyConfiguration }
   */
  public void setAuthenticateOnly(AuthenticationOnlyConfiguration value) {
    this.authenticateOnly = value;
  }

  /**
   * Gets the value of the connectionOverrides property.
   * 
   * @return possible object is {@link ConnectionConfiguration }
   */
  public ConnectionConfiguration getConnectionOverrides() {
    return connectionOverrides;
  }

  /**
   * Sets the value of the connectionOverrides property.
   * 
   * @param value
   *          allowed object is {@link ConnectionConfiguration }
   */
  public void setConnectionOverrides(ConnectionConfiguration value) {
    this.connectionOverrides = value;
  }

}
