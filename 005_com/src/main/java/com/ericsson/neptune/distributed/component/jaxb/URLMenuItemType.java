package com.ericsson.neptune.distributed.component.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for URLMenuItemType of the component registration schema. A menu item opening a URL (or a URL chosen by path mappings), shown to users holding its permissions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "URLMenuItemType", propOrder = { "url", "mappings", "authorization" })
public class URLMenuItemType extends MenuItemType {

  @XmlElement(name = "url")
  protected URLType url;
  @XmlElement(name = "mappings")
  protected PathMappingListType mappings;
  @XmlElement(name = "authorization")
  protected AuthorizationDataListType authorization;

  public URLType getUrl() {
    return url;
  }

  public void setUrl(URLType value) {
    this.url = value;
  }

  public PathMappingListType getMappings() {
    return mappings;
  }

  public void setMappings(PathMappingListType value) {
    this.mappings = value;
  }

  public AuthorizationDataListType getAuthorization() {
    return authorization;
  }

  public void setAuthorization(AuthorizationDataListType value) {
    this.authorization = value;
  }
}
