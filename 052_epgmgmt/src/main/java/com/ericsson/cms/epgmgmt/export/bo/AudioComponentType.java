package com.ericsson.cms.epgmgmt.export.bo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB binds the fields directly, so element order follows propOrder and getters play no part in
 * marshalling. Type and Language are required attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AudioComponent_Type", propOrder = { "componentAttribute" })
public class AudioComponentType {

    @XmlElement(name = "ComponentAttribute", required = true)
    protected List<ComponentAttribute> componentAttribute;
    @XmlAttribute(name = "Type", required = true)
    protected String type;
    @XmlAttribute(name = "Language", required = true)
    protected String language;

    // Lazily creates the list and returns the live instance; with no setter, items are added to
    // it. An empty list produces no ComponentAttribute elements.
    public List<ComponentAttribute> getComponentAttribute() {
        if (componentAttribute == null) {
            componentAttribute = new ArrayList<ComponentAttribute>();
        }
        return this.componentAttribute;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the language property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Sets the value of the language property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setLanguage(String value) {
        this.language = value;
    }
}
