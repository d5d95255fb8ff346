package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for NamedLocationType of the component registration schema. A base URL with a name that URLs refer to.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NamedLocationType", propOrder = {  })
public class NamedLocationType extends LocationType {

  @XmlAttribute(name = "name")
  protected String name;

  public String getName() {
    return name;
  }

  public void setName(String value) {
    this.name = value;
  }
}
