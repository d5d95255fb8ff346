package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for MenuItemType of the component registration schema. A menu entry: a group (GroupMenuItemType) or a URL item (URLMenuItemType).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MenuItemType", propOrder = { "displayName" })
@XmlSeeAlso({ GroupMenuItemType.class, URLMenuItemType.class })
public abstract class MenuItemType {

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
