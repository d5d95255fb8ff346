package com.ericsson.neptune.distributed.component.jaxb;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for ModuleListType of the component registration schema. The modules a component brings.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ModuleListType", propOrder = { "module" })
public class ModuleListType {

  @XmlElement(name = "module")
  protected List<ModuleType> module;

  public List<ModuleType> getModule() {
    if (module == null) {
      module = new ArrayList<ModuleType>();
    }
    return module;
  }
}
