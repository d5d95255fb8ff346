package com.sysavio.neptune.usermgmt.external.ldap.conf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for LdapSearchDefaults complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="LdapSearchDefaults">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="baseDN" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *       &lt;attribute name="timeLimit" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="countLimit" type="{http://www.w3.org/2001/XMLSchema}long" />
 *       &lt;attribute name="derefLinkFlag" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *       &lt;attribute name="returningObjFlag" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *       &lt;attribute name="searchScope" type="LdapSearchScope" default="One Level" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LdapSearchDefaults", propOrder = { "baseDN" })
public class LdapSearchDefaults {

  // Required. The directory base used when a query supplies none of its own.
  @XmlElement(required = true)
  protected String          baseDN;
  // The attributes are optional. The getters return primitives with the defaults 0, 0, false,
  // false and ONE_LEVEL, so callers never see null. When passed to SearchControls, a limit of 0
  // means no limit.
  @XmlAttribute
  protected Integer         timeLimit;
  @XmlAttribute
  protected Long            countLimit;
  @XmlAttribute
  protected Boolean         derefLinkFlag;
  @XmlAttribute
  protected Boolean         returningObjFlag;
  @XmlAttribute
  protected LdapSearchScope searchScope;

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
   * Gets the value of the timeLimit property.
   * 
   * @return possible object is {@link Integer }
   */
  public int getTimeLimit() {
    // Null maps to 0, so setTimeLimit(null) restores the default.
    if (timeLimit == null) {
      return 0;
    } else {
      return timeLimit;
    }
  }

  /**
   * Sets the value of the timeLimit property.
   * 
   * @param value
   *          allowed object is {@link Integer }
   */
  public void setTimeLimit(Integer value) {
    this.timeLimit = value;
  }

  /**
   * Gets the value of the countLimit property.
   * 
   * @return possible object is {@link Long }
   */
  public long getCountLimit() {
    // Null maps to 0, so setCountLimit(null) restores the default.
    if (countLimit == null) {
      return 0;
    } else {
      return countLimit;
    }
  }

  /**
   * Sets the value of the countLimit property.
   * 
   * @param value
   *          allowed object is {@link Long }
   */
  public void setCountLimit(Long value) {
    this.countLimit = value;
  }

  /**
   * Gets the value of the derefLinkFlag property.
   * 
   * @return possible object is {@link Boolean }
   */
  public boolean isDerefLinkFlag() {
    // Null maps to false, the schema default.
    if (derefLinkFlag == null) {
      return false;
    } else {
      return derefLinkFlag;
    }
  }

  /**
   * Sets the value of the derefLinkFlag property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   */
  public void setDerefLinkFlag(Boolean value) {
    this.derefLinkFlag = value;
  }

  /**
   * Gets the value of the returningObjFlag property.
   * 
   * @return possible object is {@link Boolean }
   */
  public boolean isReturningObjFlag() {
    // Null maps to false, the schema default.
    if (returningObjFlag == null) {
      return false;
    } else {
      return returningObjFlag;
    }
  }

  /**
   * Sets the value of the returningObjFlag property.
   * 
   * @param value
   *          allowed object is {@link Boolean }
   */
  public void setReturningObjFlag(Boolean value) {
    this.returningObjFlag = value;
  }

  /**
   * Gets the value of the searchScope property.
   * 
   * @return possible object is {@link LdapSearchScope }
   */
  public LdapSearchScope getSearchScope() {
    // ONE_LEVEL corresponds to the schema default "One Level".
    if (searchScope == null) {
      return LdapSearchScope.ONE_LEVEL;
    } else {
      return searchScope;
    }
  }

  /**
   * Sets the value of the searchScope property.
   * 
   * @param value
   *          allowed object is {@link LdapSearchScope }
   */
  public void setSearchScope(LdapSearchScope value) {
    this.searchScope = value;
  }

}
