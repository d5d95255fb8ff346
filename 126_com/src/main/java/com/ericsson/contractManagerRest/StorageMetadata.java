/*
 * Carries the storage and metadata terms of a licence detail. A start and end date are written as
 * xs:date attributes, each with a flag saying whether the licence's date applies instead, and
 * there are two requirement flags. Language and CustomFieldValue are repeated child elements. Each
 * date and its inherited flag are separate fields that nothing here keeps in step, so a reader has
 * to check the flag before relying on the date.
 */
package com.ericsson.contractManagerRest;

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
 * Storage and metadata terms: dates (or the licence's), poster art, preview, languages.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "storageMetadata", namespace = "http://contracts.example/contractmanager")
public class StorageMetadata {

    /**
     * Stored apart from startDateInheritedFromLicense: setting one neither clears nor fills the
     * other, and the same holds for endDate and its flag.
     */
    @XmlAttribute(name = "startDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar startDate;
    @XmlAttribute(name = "endDate")
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar endDate;
    /**
     * A boxed Boolean has three states: null when the attribute is absent, true and false. Code
     * that unboxes it directly in a condition throws a NullPointerException on null.
     */
    @XmlAttribute(name = "startDateInheritedFromLicense")
    protected Boolean startDateInheritedFromLicense;
    @XmlAttribute(name = "endDateInheritedFromLicense")
    protected Boolean endDateInheritedFromLicense;
    /**
     * The annotation fixes the XML name, so renaming the field alone would leave the
     * postArtRequired attribute as it is.
     */
    @XmlAttribute(name = "postArtRequired")
    protected Boolean postArtRequired;
    @XmlAttribute(name = "previewRequired")
    protected Boolean previewRequired;
    /**
     * Each string becomes one Language element; no code or format check is made here.
     */
    @XmlElement(name = "Language", namespace = "http://contracts.example/contractmanager")
    protected List<String> language;
    @XmlElement(name = "CustomFieldValue", namespace = "http://contracts.example/contractmanager")
    protected List<CustomFieldValue> customFieldValue;

    public XMLGregorianCalendar getStartDate() {
        return startDate;
    }

    public void setStartDate(XMLGregorianCalendar value) {
        this.startDate = value;
    }

    public XMLGregorianCalendar getEndDate() {
        return endDate;
    }

    public void setEndDate(XMLGregorianCalendar value) {
        this.endDate = value;
    }

    /**
     * JavaBeans tools expect is-prefixed getters only for primitive boolean, so some may not see
     * this property; JAXB is unaffected because it binds the fields.
     */
    public Boolean isStartDateInheritedFromLicense() {
        return startDateInheritedFromLicense;
    }

    public void setStartDateInheritedFromLicense(Boolean value) {
        this.startDateInheritedFromLicense = value;
    }

    public Boolean isEndDateInheritedFromLicense() {
        return endDateInheritedFromLicense;
    }

    public void setEndDateInheritedFromLicense(Boolean value) {
        this.endDateInheritedFromLicense = value;
    }

    public Boolean isPostArtRequired() {
        return postArtRequired;
    }

    public void setPostArtRequired(Boolean value) {
        this.postArtRequired = value;
    }

    public Boolean isPreviewRequired() {
        return previewRequired;
    }

    public void setPreviewRequired(Boolean value) {
        this.previewRequired = value;
    }

    /** The live list (made on first use); add to it to change the resource. */
    public List<String> getLanguage() {
        // A new empty list is made and kept, so an object with no languages just writes no
        // Language elements.
        if (language == null) {
            language = new ArrayList<String>();
        }
        return language;
    }

    /** The live list (made on first use); add to it to change the resource. */
    public List<CustomFieldValue> getCustomFieldValue() {
        // Separate from the CustomFieldValue list of PricingManagement; each section owns its own
        // list.
        if (customFieldValue == null) {
            customFieldValue = new ArrayList<CustomFieldValue>();
        }
        return customFieldValue;
    }
}
