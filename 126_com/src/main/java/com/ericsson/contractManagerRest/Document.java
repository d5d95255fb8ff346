/*
 * Binds a document resource to XML by field: it adds a filePath attribute to whatever
 * DependentResource already carries.
 */
package com.ericsson.contractManagerRest;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A document, uploaded from the file path given.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "document", namespace = "http://contracts.example/contractmanager")
public class Document extends DependentResource {

    /**
     * Written as the filePath attribute; a null value leaves the attribute out of the XML.
     */
    @XmlAttribute(name = "filePath")
    protected String filePath;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String value) {
        this.filePath = value;
    }
}
