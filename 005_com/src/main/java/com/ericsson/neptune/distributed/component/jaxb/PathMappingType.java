package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for PathMappingType of the component registration schema. Maps a history token pattern to a path.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PathMappingType", propOrder = {  })
public class PathMappingType {

  @XmlAttribute(name = "pattern")
  protected String pattern;
  @XmlAttribute(name = "path")
  protected String path;

  public String getPattern() {
    return pattern;
  }

  public void setPattern(String value) {
    this.pattern = value;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String value) {
    this.path = value;
  }
}
