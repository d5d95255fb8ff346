package com.sysavio.neptune.usermgmt.external.ldap.conf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for AuthenticationOnlyConfiguration complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AuthenticationOnlyConfiguration">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="userDNPrefix" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="userDNSuffix" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthenticationOnlyConfiguration")
public class AuthenticationOnlyConfiguration {

  /**
   * Both attributes are optional and null when absent. The DN is prefix + escaped user name +
   * suffix, so these are joined verbatim and must themselves be valid DN text, e.g. "uid=" and
   * ",dc=example,dc=com".
   */
  @XmlAttribute
  protected String userDNPrefix;
  @XmlAttribute
  protected String userDNSuffix;

  /**
   * Gets the value of the userDNPrefix property.
   * 
   * @return possible object is {@link String }
   */
  public String getUserDNPrefix() {
    // May be null. LdapUserAuthenticationService substitutes "".
    return userDNPrefix;
  }

  /**
   * Sets the value of the userDNPrefix property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setUserDNPrefix(String value) {
    this.userDNPrefix = value;
  }

  /**
   * Gets the value of the userDNSuffix property.
   * 
   * @return possible object is {@link String }
   */
  public String getUserDNSuffix() {
    // May be null. LdapUserAuthenticationService substitutes "".
    return userDNSuffix;
  }

  /**
   * Sets the value of the userDNSuffix property.
   * 
   * @param value
   *          allowed object is {@link String }
   */
  public void setUserDNSuffix(String value) {
    this.userDNSuffix = value;
  }

}
