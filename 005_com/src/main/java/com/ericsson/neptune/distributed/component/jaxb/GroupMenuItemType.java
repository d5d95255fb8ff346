package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for GroupMenuItemType of the component registration schema. A menu group; with mergeRequired its children merge into a group of the same name from other components.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GroupMenuItemType", propOrder = { "children" })
public class GroupMenuItemType extends MenuItemType {

  @XmlAttribute(name = "mergeRequired")
  protected boolean mergeRequired;
  @XmlElement(name = "children")
  protected MenuItemListType children;

  public boolean isMergeRequired() {
    return mergeRequired;
  }

  public void setMergeRequired(boolean value) {
    this.mergeRequired = value;
  }

  public MenuItemListType getChildren() {
    return children;
  }

  public void setChildren(MenuItemListType value) {
    this.children = value;
  }
}
