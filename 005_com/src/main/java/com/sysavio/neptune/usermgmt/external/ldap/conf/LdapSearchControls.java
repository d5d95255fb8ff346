package com.sysavio.neptune.usermgmt.external.ldap.conf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for LdapSearchControls complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="LdapSearchControls">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="countLimit" type="{http://www.w3.org/2001/XMLSchema}long" />
 *       &lt;attribute name="timeLimit" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="derefLinkFlag" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="returningObjFlag" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="searchScope" type="LdapSearchScope" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LdapSearchControls")
public class LdapSearchControls {

  /**
   * Every attribute here is a wrapper with no default, so null means "not specified" and can be
   * told apart from 0 or false. LdapSearchDefaults, by contrast, fills in defaults.
   */
  @XmlAttribute
  protected Long              countLimit;
  @XmlAttribute
  protected Integer           timeLimit;
  @XmlAttribute
  protected Boolean           derefLinkFlag;
  @XmlAttribute
  protected Boolean           returningObjFlag;
  @XmlAttribute
  protected LdapSearchScope searchScope;

  /**
   * Gets the value of the countLimit property.
   * 
   * @return possible object is {@link Long }
   */
  public Long getCountLimit() {
    return countLimit;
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
   * Gets the value of the timeLimit property.
   * 
   * @return possible object is {@link Integer }
   */
  public Integer getTimeLimit() {
    return timeLimit;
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
   * Gets the value of the derefLinkFlag property.
   * 
   * @return possible object is {@link Boolean }
   */
  public Boolean isDerefLinkFlag() {
    // Returns a wrapper that may be null. Unboxing it to boolean without a check throws
    // NullPointerException.
    return derefLinkFlag;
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
  public Boolean isReturningObjFlag() {
    // Returns a wrapper that may be null. Check for null before using it as a boolean.
    return returningObjFlag;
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
    // Null when the attribute is absent. There is no fallback to ONE_LEVEL here.
    return searchScope;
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
