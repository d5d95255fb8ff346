package com.sysavio.neptune.usermgmt.external.ldap.conf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for AuthenticationWithSearchConfiguration complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AuthenticationWithSearchConfiguration">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="findByUserNameQuery" type="LdapQuery"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthenticationWithSearchConfiguration", propOrder = { "findByUserNameQuery" })
public class AuthenticationWithSearchConfiguration {

  // The filter runs with the login name as its only argument and must match at most one entry. A
  // second match is treated as a configuration error, and the count limit is forced to 2 for this
  // query.
  @XmlElement(required = true)
  protected LdapQuery findByUserNameQuery;

  /**
   * Gets the value of the findByUserNameQuery property.
   * 
   * @return possible object is {@link LdapQuery }
   */
  public LdapQuery getFindByUserNameQuery() {
    return findByUserNameQuery;
  }

  /**
   * Sets the value of the findByUserNameQuery property.
   * 
   * @param value
   *          allowed object is {@link LdapQuery }
   */
  public void setFindByUserNameQuery(LdapQuery value) {
    this.findByUserNameQuery = value;
  }

}
