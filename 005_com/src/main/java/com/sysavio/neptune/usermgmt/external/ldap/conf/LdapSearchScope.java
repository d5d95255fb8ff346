package com.sysavio.neptune.usermgmt.external.ldap.conf;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for LdapSearchScope.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class. <br/>
 * 
 * <pre>
 * &lt;simpleType name="LdapSearchScope">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Object"/>
 *     &lt;enumeration value="One Level"/>
 *     &lt;enumeration value="Subtree"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "LdapSearchScope")
@XmlEnum
public enum LdapSearchScope {

  /**
   * The XmlEnumValue strings are what appear in the XML, including the space in "One Level". The
   * constant names never appear there.
   */
  @XmlEnumValue("Object")
  OBJECT("Object"),
  @XmlEnumValue("One Level")
  ONE_LEVEL("One Level"),
  @XmlEnumValue("Subtree")
  SUBTREE("Subtree");
  private final String value;

  LdapSearchScope(String v) {
    value = v;
  }

  public String value() {
    return value;
  }

  /**
   * Exact, case-sensitive match on the XML string. An unknown value or null falls through the loop
   * and throws IllegalArgumentException.
   */
  public static LdapSearchScope fromValue(String v) {
    for (LdapSearchScope c : LdapSearchScope.values()) {
      if (c.value.equals(v)) {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }

}
