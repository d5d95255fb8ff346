package com.ericsson.contractManagerRest;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The fields contracts, deals and licences share: name, type, external id, dates, reminder, and the ids of their contacts and documents with their user-defined field values.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "coreResource", namespace = "http://contracts.example/contractmanager")
public abstract class CoreResource extends AbstractResource {

    @XmlAttribute(name = "name")
    protected String name;
    @XmlAttribute(name = "type")
    protected String type;
    @XmlAttribute(name = "externalId")
    protected String externalId;
    @XmlAttribute(name = "effectiveDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar effectiveDate;
    @XmlAttribute(name = "expiryDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar expiryDate;
    @XmlAttribute(name = "expiryReminder")
    protected BigInteger expiryReminder;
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

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String value) {
        this.externalId = value;
    }

    public XMLGregorianCalendar getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(XMLGregorianCalendar value) {
        this.effectiveDate = value;
    }

    public XMLGregorianCalendar getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(XMLGregorianCalendar value) {
        this.expiryDate = value;
    }

    public BigInteger getExpiryReminder() {
        return expiryReminder;
    }

    public void setExpiryReminder(BigInteger value) {
        this.expiryReminder = value;
    }

    /** The live list (made on first use); add to it to change the resource. */
    public List<String> getContactId() {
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
