package com.ericsson.neptune.distributed.component.jaxb;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for StyleListType of the component registration schema. Styles of a portlet.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StyleListType", propOrder = { "style" })
public class StyleListType {

  @XmlElement(name = "style")
  protected List<StyleType> style;

  public List<StyleType> getStyle() {
    if (style == null) {
      style = new ArrayList<StyleType>();
    }
    return style;
  }
}
