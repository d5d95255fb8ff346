/*
 * Maps the asset enhancement element of the contract manager's XML to Java through JAXB. Because
 * access is by field, the annotations on the fields, not the accessors, decide the XML names. Each
 * flag is an XML attribute and the custom values are repeated child elements.
 */
package com.ericsson.contractManagerRest;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * What may be done to a licensed asset.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "assetEnhancement", namespace = "http://contracts.example/contractmanager")
public class AssetEnhancement {

    /**
     * Boolean wrappers let an attribute that is missing from the XML come back as null, which is
     * different from an explicit false; null attributes are left out when the object is
     * marshalled.
     */
    @XmlAttribute(name = "adRemovalAllowed")
    protected Boolean adRemovalAllowed;
    @XmlAttribute(name = "contentEditAllowed")
    protected Boolean contentEditAllowed;
    @XmlAttribute(name = "contentSecurityRequired")
    protected Boolean contentSecurityRequired;
    @XmlAttribute(name = "fingerprintingRequired")
    protected Boolean fingerprintingRequired;
    @XmlAttribute(name = "qualityCheckRequired")
    protected Boolean qualityCheckRequired;
    @XmlAttribute(name = "transcodingRequired")
    protected Boolean transcodingRequired;
    @XmlAttribute(name = "watermarkingRequired")
    protected Boolean watermarkingRequired;
    /**
     * Has no setter; JAXB fills this field directly, and callers add values through the getter's
     * list.
     */
    @XmlElement(name = "CustomFieldValue", namespace = "http://contracts.example/contractmanager")
    protected List<CustomFieldValue> customFieldValue;

    /**
     * Returns the wrapper, so it is null when the attribute was absent; unboxing it straight into
     * a boolean would throw a NullPointerException.
     */
    public Boolean isAdRemovalAllowed() {
        return adRemovalAllowed;
    }

    public void setAdRemovalAllowed(Boolean value) {
        this.adRemovalAllowed = value;
    }

    public Boolean isContentEditAllowed() {
        return contentEditAllowed;
    }

    public void setContentEditAllowed(Boolean value) {
        this.contentEditAllowed = value;
    }

    public Boolean isContentSecurityRequired() {
        return contentSecurityRequired;
    }

    public void setContentSecurityRequired(Boolean value) {
        this.contentSecurityRequired = value;
    }

    public Boolean isFingerprintingRequired() {
        return fingerprintingRequired;
    }

    public void setFingerprintingRequired(Boolean value) {
        this.fingerprintingRequired = value;
    }

    public Boolean isQualityCheckRequired() {
        return qualityCheckRequired;
    }

    public void setQualityCheckRequired(Boolean value) {
        this.qualityCheckRequired = value;
    }

    public Boolean isTranscodingRequired() {
        return transcodingRequired;
    }

    public void setTranscodingRequired(Boolean value) {
        this.transcodingRequired = value;
    }

    public Boolean isWatermarkingRequired() {
        return watermarkingRequired;
    }

    public void setWatermarkingRequired(Boolean value) {
        this.watermarkingRequired = value;
    }

    /** The live list (made on first use); add to it to change the resource. */
    public List<CustomFieldValue> getCustomFieldValue() {
        // The field is still null on a new object, or after reading XML with no such element, so
        // the list is created here before it is handed out.
        if (customFieldValue == null) {
            customFieldValue = new ArrayList<CustomFieldValue>();
        }
        return customFieldValue;
    }
}
