/*
 * Binds the root component element of a registration document, the type that the synchronizer
 * unmarshals: name is an attribute and every other member is a child element. Each member is a
 * plain field with a getter and setter, and an element missing from the XML leaves its field null.
 */
package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for ComponentType of the component registration schema. A component as it registers with the portal: its locations, modules with permissions, menu items and portlets.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ComponentType", propOrder = { "displayName", "version", "locations", "modules", "menuItems", "portlets" })
@XmlRootElement(name = "component")
public class ComponentType {

  @XmlAttribute(name = "name")
  protected String name;
  // The propOrder above fixes the order of child elements when marshalling: displayName, version,
  // locations, modules, menuItems, portlets.
  @XmlElement(name = "displayName")
  protected String displayName;
  @XmlElement(name = "version")
  protected String version;
  // Unlike the getters of the list types, these getters never create an empty object, so
  // getLocations() and the others can return null; callers check before going down into them.
  @XmlElement(name = "locations")
  protected LocationListType locations;
  @XmlElement(name = "modules")
  protected ModuleListType modules;
  @XmlElement(name = "menuItems")
  protected MenuItemListType menuItems;
  @XmlElement(name = "portlets")
  protected PortletListType portlets;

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

  public String getVersion() {
    return version;
  }

  public void setVersion(String value) {
    this.version = value;
  }

  public LocationListType getLocations() {
    return locations;
  }

  public void setLocations(LocationListType value) {
    this.locations = value;
  }

  public ModuleListType getModules() {
    return modules;
  }

  public void setModules(ModuleListType value) {
    this.modules = value;
  }

  public MenuItemListType getMenuItems() {
    return menuItems;
  }

  public void setMenuItems(MenuItemListType value) {
    this.menuItems = value;
  }

  public PortletListType getPortlets() {
    return portlets;
  }

  public void setPortlets(PortletListType value) {
    this.portlets = value;
  }
}
