package com.ericsson.contractManagerRest;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The resources of a bulk request or response.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resourceList", namespace = "http://contracts.example/contractmanager")
@XmlRootElement(name = "ResourceList", namespace = "http://contracts.example/contractmanager")
public class ResourceList {

    @XmlElement(name = "Resource", namespace = "http://contracts.example/contractmanager")
    protected List<AbstractResource> resource;

    /** The live list (made on first use); add to it to change the resource. */
    public List<AbstractResource> getResource() {
        if (resource == null) {
            resource = new ArrayList<AbstractResource>();
        }
        return resource;
    }
}
