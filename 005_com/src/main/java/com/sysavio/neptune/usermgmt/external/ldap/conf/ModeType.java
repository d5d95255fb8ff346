package com.sysavio.neptune.usermgmt.external.ldap.conf;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for ModeType: EXTERNAL keeps the users in the directory only, HYBRID also allows internal users.
 */
@XmlType(name = "ModeType")
@XmlEnum
public enum ModeType {
  EXTERNAL,
  HYBRID;

  public String value() {
    return name();
  }

  public static ModeType fromValue(String v) {
    return valueOf(v);
  }
}
