/*
 * Binds a module's permission list: JAXB field access fills the permission field directly from
 * each repeated permission element. getPermission creates the list on first call and returns that
 * live list, so callers add permissions to it, as there is no setter.
 */
package com.ericsson.neptune.distributed.component.jaxb;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for PermissionListType of the component registration schema. The permissions of a module.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PermissionListType", propOrder = { "permission" })
public class PermissionListType {

  @XmlElement(name = "permission")
  protected List<PermissionType> permission;

  public List<PermissionType> getPermission() {
    if (permission == null) {
      permission = new ArrayList<PermissionType>();
    }
    return permission;
  }
}
