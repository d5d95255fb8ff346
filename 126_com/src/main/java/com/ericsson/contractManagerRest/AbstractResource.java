package com.ericsson.contractManagerRest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * A resource of the contract manager API, named by its id (a path such as "contract/42").
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "abstractResource", namespace = "http://contracts.example/contractmanager")
@XmlSeeAlso({ CopyrightHolder.class, Contract.class, Deal.class, License.class, Contact.class, Document.class, CustomField.class })
public abstract class AbstractResource {

    @XmlAttribute(name = "id")
    protected String id;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }
}
