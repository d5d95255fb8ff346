package com.sysavio.neptune.usermgmt.external.ldap.conf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for ConnectionConfiguration: the JNDI environment properties of an LDAP connection
 * (provider URL, security principal and credentials, ...).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConnectionConfiguration", propOrder = {
    "property"
})
public class ConnectionConfiguration {

  @XmlElement(name = "property")
  protected List<Property> property;

  /**
   * Gets the live list of the property elements.
   */
  public List<Property> getProperty() {
    if (property == null) {
      property = new ArrayList<Property>();
    }
    return this.property;
  }
}
