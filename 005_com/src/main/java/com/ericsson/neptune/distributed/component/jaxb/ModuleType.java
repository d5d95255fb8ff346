/*
 * Binds one module element: a name attribute plus displayName and permissions child elements,
 * written in that order when marshalled.
 */
package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for ModuleType of the component registration schema. A module of a component with its permissions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ModuleType", propOrder = { "displayName", "permissions" })
public class ModuleType {

  // With field access, JAXB fills these fields directly rather than through the setters.
  @XmlAttribute(name = "name")
  protected String name;
  @XmlElement(name = "displayName")
  protected String displayName;
  // Null when the module has no permissions element; unlike the list getters, this getter does not
  // create one.
  @XmlElement(name = "permissions")
  protected PermissionListType permissions;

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

  public PermissionListType getPermissions() {
    return permissions;
  }

  public void setPermissions(PermissionListType value) {
    this.permissions = value;
  }
}
