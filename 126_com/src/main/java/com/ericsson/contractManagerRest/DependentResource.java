package com.ericsson.contractManagerRest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A resource that belongs to an owner of the kind its target class names (copyright holder, contract, deal or licence).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dependentResource", namespace = "http://contracts.example/contractmanager")
public abstract class DependentResource extends AbstractResource {

    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "targetClass")
    protected String targetClass;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getTargetClass() {
        return targetClass;
    }

    public void setTargetClass(String value) {
        this.targetClass = value;
    }
}
