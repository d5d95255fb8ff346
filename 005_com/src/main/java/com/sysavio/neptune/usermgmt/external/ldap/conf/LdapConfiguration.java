package com.sysavio.neptune.usermgmt.external.ldap.conf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for LdapConfiguration complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="LdapConfiguration">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="connection" type="ConnectionConfiguration"/>
 *         &lt;element name="searchDefaults" type="LdapSearchDefaults"/>
 *         &lt;element name="authenication" type="AuthenticationConfiguration"/>
 *         &lt;element name="provider" type="ProviderConfiguration"/>
 *       &lt;/sequence>
 *       &lt;attribute name="mode" type="ModeType" default="EXTERNAL" />
 *       &lt;attribute name="createInternalUserAllowed" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LdapConfiguration", propOrder = {
    "connection",
    "searchDefaults",
    "authenication",
    "provider"
})
public class LdapConfiguration {

  // The four elements are required and must appear in propOrder sequence. The two attributes are
  // optional, with defaults supplied by their getters.
  @XmlElement(required = true)
  protected ConnectionConfiguration     connection;
  @XmlElement(required = true)
  protected LdapSearchDefaults          searchDefaults;
  // With FIELD access the XML element name comes from this field name. Renaming the field changes
  // the element JAXB looks for, and so do the AUTH_ELEMENT messages.
  @XmlElement(required = true)
  protected AuthenticationConfiguration authenication;
  @XmlElement(required = true)
  protected ProviderConfiguration       provider;
  // Stored as wrappers so that absence stays null and can be mapped to the schema default below.
  @XmlAttribute
  protected ModeType                    mode;
  @XmlAttribute
  protected Boolean                     createInternalUserAllowed;

  /**
   * Gets the value of the connection property.
   * 
   * @return possible object is {@link ConnectionConfiguration }
   */
  public ConnectionConfiguration getConnection() {
    return connection;
  }

  /**
   * Sets the value of the connection property.
   * 
   * @param value
   *          allowed object is {@link ConnectionConfiguration }
   */
  public void setConnection(ConnectionConfiguration value) {
    this.connection = value;
  }

  /**
   * Gets the value of the searchDefaults property.
   * 
   * @return possible object is {@link LdapSearchDefaults }
   */
  public LdapSearchDefaults getSearchDefaults() {
    return searchDefaults;
  }

  /**
   * Sets the value of the searchDefaults property.
   * 
   * @param value
   *          allowed object is {@link LdapSearchDefaults }
   */
  public void setSearchDefaults(LdapSearchDefaults value) {
    this.searchDefaults = value;
  }

  /**
   * Gets the value of the authenication property.
   * 
   * @return possible object is {@link AuthenticationConfiguration }
   */
  public AuthenticationConfiguration getAuthenication() {
    // LdapUserAuthenticationService guards against a null result here before reading the mode
    // sections.
    return authenication;
  }

  /**
   * Sets the value of the authenication property.
   * 
   * @param value
   *          allowed object is {@link AuthenticationConfiguration }
   */
  public void setAuthenication(AuthenticationConfiguration value) {
    this.authenication = value;
  }

  /**
   * Gets the value of the provider property.
   * 
   * @return possible object is {@link ProviderConfiguration }
   */
  public ProviderConfiguration getProvider() {
    return provider;
  }

  /**
   * Sets the value of the provider property.
   * 
   * @param value
   *          allowed object is {@link ProviderConfiguration }
   */
  public void setProvider(ProviderConfiguration value) {
    this.provider = value;
  }

  /**
   * Gets the value of the mode property.
   * 
   * @return possible object is {@link ModeType }
   */
  public ModeType getMode() {
    // Null maps to EXTERNAL, the schema default, so setMode(null) restores the default.
    if (mode == null) {
      return ModeType.EXTERNAL;
    } else {
      return mode;
    }
  }

  /**
   * Sets the value of the mode property.
   * 
   * @param value
   *          allowed object is {@link ModeType }
   */
  public void setMode(ModeType value) {
    this.mode = value;
  }

  /**
   * Gets the value of the createInternalUserAllowed property.
   * 
   * @return possible object is {@link Boolean }
   */
  public boolean isCreateInternalUserAllowed() {
    // Null maps to false, the schema default, so setting null restores it.
    if (createInternalUserAllowed == null) {
      return false;
    } else {
      return createInternalUserAllowed;
    }
  }

  /**
   * Sets the value of the createInternalUserAllowed property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   */
  public void setCreateInternalUserAllowed(Boolean value) {
    this.createInternalUserAllowed = value;
  }

}
