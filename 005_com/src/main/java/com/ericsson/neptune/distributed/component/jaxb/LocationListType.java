package com.ericsson.neptune.distributed.component.jaxb;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for LocationListType of the component registration schema. The base URLs of a component: a default one and named ones.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LocationListType", propOrder = { "defaultLocation", "location" })
public class LocationListType {

  @XmlElement(name = "defaultLocation")
  protected LocationType defaultLocation;
  @XmlElement(name = "location")
  protected List<NamedLocationType> location;

  public LocationType getDefaultLocation() {
    return defaultLocation;
  }

  public void setDefaultLocation(LocationType value) {
    this.defaultLocation = value;
  }

  public List<NamedLocationType> getLocation() {
    if (location == null) {
      location = new ArrayList<NamedLocationType>();
    }
    return location;
  }
}
