/*
 * Binds one permission of the registration XML: name comes from an attribute and displayName from
 * a child element, which is why propOrder lists only displayName. Both stay null when absent from
 * the XML.
 */
package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for PermissionType of the component registration schema. A permission: name and display name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PermissionType", propOrder = { "displayName" })
public class PermissionType {

  @XmlAttribute(name = "name")
  protected String name;
  @XmlElement(name = "displayName")
  protected String displayName;

  public String getName() {
    return name;
  }

  public void setName(String value) {
    this.name = value;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String value) {
    this.displayName = value;
  }
}
