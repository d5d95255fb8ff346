/*
 * Binds one permission element whose module and permission names come from XML attributes rather
 * than child elements; each stays null when its attribute is absent.
 */
package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for AuthorizationDataType of the component registration schema. One required permission: module name and permission name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthorizationDataType", propOrder = {  })
public class AuthorizationDataType {

  // With field access, JAXB reads and sets these fields directly, not through the setters below.
  @XmlAttribute(name = "moduleName")
  protected String moduleName;
  @XmlAttribute(name = "permissionName")
  protected String permissionName;

  public String getModuleName() {
    return moduleName;
  }

  public void setModuleName(String value) {
    this.moduleName = value;
  }

  public String getPermissionName() {
    return permissionName;
  }

  public void setPermissionName(String value) {
    this.permissionName = value;
  }
}
