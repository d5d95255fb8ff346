package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for URLType of the component registration schema. A path relative to a named location (or the default location when none is named).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "URLType", propOrder = { "path" })
public class URLType {

  @XmlAttribute(name = "locationName")
  protected String locationName;
  @XmlElement(name = "path")
  protected String path;

  public String getLocationName() {
    return locationName;
  }

  public void setLocationName(String value) {
    this.locationName = value;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String value) {
    this.path = value;
  }
}
