/*
 * JAXB-mapped subtitle component whose required Type and Language go out as XML attributes, with
 * zero or more ComponentAttribute child elements as its content, all read and written directly
 * through the fields.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SubtitleComponent_Type", propOrder = {
    "componentAttribute"
})
public class SubtitleComponentType {


    @XmlElement(name = "ComponentAttribute")
    private List<ComponentAttribute> componentAttribute;

    @XmlAttribute(name = "Type", required = true)
    private String type;


    @XmlAttribute(name = "Language", required = true)
    private String language;

    // Creates the list on first read, so callers get an empty, modifiable list rather than null,
    // and additions made through it are kept.
    public List<ComponentAttribute> getComponentAttribute() {
        if (componentAttribute == null) {
            componentAttribute = new ArrayList<ComponentAttribute>();
        }
        return this.componentAttribute;
    }
    
    // Null is accepted here; the getter then recreates an empty list on its next call.
    public void setComponentAttribute(final List<ComponentAttribute> componentAttribute) {
    	this.componentAttribute = componentAttribute;
    }


    public String getType() {
        return type;
    }

    public void setType(final String value) {
        this.type = value;
    }

 
    public String getLanguage() {
        return language;
    }

    public void setLanguage(final String value) {
        this.language = value;
    }

}
