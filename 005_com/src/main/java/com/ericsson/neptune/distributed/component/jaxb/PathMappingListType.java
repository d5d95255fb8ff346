package com.ericsson.neptune.distributed.component.jaxb;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for PathMappingListType of the component registration schema. Path mappings of a menu item: a default mapping and pattern to path pairs.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PathMappingListType", propOrder = { "defaultMapping", "mapping" })
public class PathMappingListType {

  @XmlElement(name = "defaultMapping")
  protected String defaultMapping;
  @XmlElement(name = "mapping")
  protected List<PathMappingType> mapping;

  public String getDefaultMapping() {
    return defaultMapping;
  }

  public void setDefaultMapping(String value) {
    this.defaultMapping = value;
  }

  public List<PathMappingType> getMapping() {
    if (mapping == null) {
      mapping = new ArrayList<PathMappingType>();
    }
    return mapping;
  }
}
