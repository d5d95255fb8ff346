package com.ericsson.contractManagerRest;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A copyright holder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "copyrightHolder", namespace = "http://contracts.example/contractmanager")
public class CopyrightHolder extends AbstractResource {

    /**
     * Name and external id are XML attributes, while the fields below are child elements.
     */
    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "externalId")
    protected String externalId;
    /**
     * Address and affiliation are single text child elements, not attributes.
     */
    @XmlElement(name = "Address", namespace = "http://contracts.example/contractmanager")
    protected String address;
    @XmlElement(name = "Affiliation", namespace = "http://contracts.example/contractmanager")
    protected String affiliation;
    /**
     * Holds only id strings, one ContactId element each; the contacts themselves are separate
     * resources.
     */
    @XmlElement(name = "ContactId", namespace = "http://contracts.example/contractmanager")
    protected List<String> contactId;
    @XmlElement(name = "DocumentId", namespace = "http://contracts.example/contractmanager")
    protected List<String> documentId;
    @XmlElement(name = "CustomFieldValue", namespace = "http://contracts.example/contractmanager")
    protected List<CustomFieldValue> customFieldValue;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String value) {
        this.externalId = value;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String value) {
        this.address = value;
    }

    public String getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(String value) {
        this.affiliation = value;
    }

    /** The live list (made on first use); add to it to change the resource. */
    public List<String> getContactId() {
        // The list is null until the first access or until JAXB reads matching elements, so it is
        // created here to give callers one list they can add to.
        if (contactId == null) {
            contactId = new ArrayList<String>();
        }
        return contactId;
    }

    /** The live list (made on first use); add to it to change the resource. */
    public List<String> getDocumentId() {
        if (documentId == null) {
            documentId = new ArrayList<String>();
        }
        return documentId;
    }

    /** The live list (made on first use); add to it to change the resource. */
    public List<CustomFieldValue> getCustomFieldValue() {
        if (customFieldValue == null) {
            customFieldValue = new ArrayList<CustomFieldValue>();
        }
        return customFieldValue;
    }
}
