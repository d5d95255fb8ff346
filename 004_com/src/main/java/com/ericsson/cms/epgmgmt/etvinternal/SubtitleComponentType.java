package com.ericsson.cms.epgmgmt.etvinternal;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for SubtitleComponent_Type complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;complexType name="SubtitleComponent_Type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ComponentAttribute" type="{}ComponentAttribute" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="Type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Language" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SubtitleComponent_Type", propOrder = { "componentAttribute" })
public class SubtitleComponentType {

    // propOrder names only this list, because Type and Language are XML attributes and take no
    // part in element order.
    @XmlElement(name = "ComponentAttribute")
    protected List<ComponentAttribute> componentAttribute;
    // The schema requires both attributes. JAXB writes no attribute for a null field and raises no
    // error, so callers must set both before marshalling.
    @XmlAttribute(name = "Type", required = true)
    protected String                   type;
    @XmlAttribute(name = "Language", required = true)
    protected String                   language;

    /**
     * Gets the value of the componentAttribute property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the componentAttribute property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getComponentAttribute().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link ComponentAttribute }
     * 
     * 
     */
    public List<ComponentAttribute> getComponentAttribute() {
        // Created lazily so callers can add entries without a null check. A null list and an empty
        // list both write no ComponentAttribute element.
        if (componentAttribute == null) {
            componentAttribute = new ArrayList<ComponentAttribute>();
        }
        return this.componentAttribute;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *         possible object is {@link String }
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
        // The value is stored as given, with no check against any list of types.
        this.type = value;
    }

    /**
     * Gets the value of the language property.
     * 
     * @return
     *         possible object is {@link String }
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
