package com.ericsson.neptune.distributed.component.jaxb;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for AuthorizationDataListType of the component registration schema. The permissions a user must hold, all of them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthorizationDataListType", propOrder = { "permission" })
public class AuthorizationDataListType {

  @XmlElement(name = "permission")
  protected List<AuthorizationDataType> permission;

  public List<AuthorizationDataType> getPermission() {
    if (permission == null) {
      permission = new ArrayList<AuthorizationDataType>();
    }
    return permission;
  }
}
