package com.ericsson.neptune.distributed.component.jaxb;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for PortletListType of the component registration schema. The portlets of a component.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PortletListType", propOrder = { "portlet" })
public class PortletListType {

  @XmlElement(name = "portlet")
  protected List<PortletType> portlet;

  public List<PortletType> getPortlet() {
    if (portlet == null) {
      portlet = new ArrayList<PortletType>();
    }
    return portlet;
  }
}
