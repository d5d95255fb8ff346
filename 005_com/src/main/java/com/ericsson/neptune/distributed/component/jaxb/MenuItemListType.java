/*
 * Binds a mixed list of menu children in which the element name picks the Java type, keeping both
 * kinds in one list in the order they appear.
 */
package com.ericsson.neptune.distributed.component.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for MenuItemListType of the component registration schema: menu groups and menu items in
 * document order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MenuItemListType", propOrder = { "menuGroupOrMenuItem" })
public class MenuItemListType {

  // menuGroup elements become GroupMenuItemType and menuItem elements become URLMenuItemType;
  // callers tell them apart with instanceof.
  @XmlElements({
      @XmlElement(name = "menuGroup", type = GroupMenuItemType.class),
      @XmlElement(name = "menuItem", type = URLMenuItemType.class) })
  protected List<MenuItemType> menuGroupOrMenuItem;

  public List<MenuItemType> getMenuGroupOrMenuItem() {
    // Created on first use so the getter never returns null; JAXB and callers add to this same
    // list.
    if (menuGroupOrMenuItem == null) {
      menuGroupOrMenuItem = new ArrayList<MenuItemType>();
    }
    return menuGroupOrMenuItem;
  }
}
