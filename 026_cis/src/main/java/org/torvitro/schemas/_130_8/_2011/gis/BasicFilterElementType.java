/*
 * JAXB binding for one GIS filter element. The element text is the value, the name attribute names
 * the field, and an optional flag says whether the value is a regular expression.
 */
package org.torvitro.schemas._130_8._2011.gis;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/** GIS BasicFilterElement: a field alias name and the value (or regular expression) it must have. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BasicFilterElementType")
public class BasicFilterElementType {
    /**
     * Element text content, not a child element.
     */
    @XmlValue
    protected String value;
    /**
     * Required attribute naming the field the value applies to.
     */
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "valueIsRegex")
    protected Boolean valueIsRegex;

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    /**
     * A missing attribute (null) reads as false, so callers never unbox a null.
     */
    public boolean isValueIsRegex() { return valueIsRegex != null && valueIsRegex; }
    public void setValueIsRegex(Boolean valueIsRegex) { this.valueIsRegex = valueIsRegex; }
}
