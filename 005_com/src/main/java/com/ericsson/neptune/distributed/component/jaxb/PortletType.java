/*
 * Binds one portlet of the registration XML by field access. name is read from an attribute, while
 * displayName, url, styles and authorization are child elements, written in that propOrder order.
 * The nested values are the other schema types (a URL, a style list and authorization data), so a
 * portlet is read as one tree. Each field stays null when its element or attribute is absent, and
 * JAXB leaves a null field out when writing.
 */
package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for PortletType of the component registration schema. A portlet: a page of a component shown in the portal, with styles and required permissions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PortletType", propOrder = { "displayName", "url", "styles", "authorization" })
public class PortletType {

  @XmlAttribute(name = "name")
  protected String name;
  @XmlElement(name = "displayName")
  protected String displayName;
  @XmlElement(name = "url")
  protected URLType url;
  @XmlElement(name = "styles")
  protected StyleListType styles;
  @XmlElement(name = "authorization")
  protected AuthorizationDataListType authorization;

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

  public URLType getUrl() {
    return url;
  }

  public void setUrl(URLType value) {
    this.url = value;
  }

  public StyleListType getStyles() {
    return styles;
  }

  public void setStyles(StyleListType value) {
    this.styles = value;
  }

  public AuthorizationDataListType getAuthorization() {
    return authorization;
  }

  public void setAuthorization(AuthorizationDataListType value) {
    this.authorization = value;
  }
}
