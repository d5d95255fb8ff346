/*
 * Models a generic-entry row with the same four string elements, order and required DEFINITION_ID
 * as the translation row. It differs only in its Java class and its XML type name,
 * RowType_SGD_GENERICENTRY. JAXB binds the fields directly, and its extractor populates each of
 * them from one database row.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Declares the root element row, like the translation row type, so only the Java class or the
 * schema type name separates the two shapes.
 */
@XmlRootElement(name = "row")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RowType_SGD_GENERICENTRY", propOrder = {"definitionid", "definitiontype", "language", "definitionvalue"})
public class RowTypeSGDGENERICENTRY {

    // DEFINITION_ID is the only required element; DEFINITION_TYPE, LANGUAGE and DEFINITION_VALUE
    // are optional.
    @XmlElement(name = "DEFINITION_ID", required = true)
    protected String definitionid;
    @XmlElement(name = "DEFINITION_TYPE")
    protected String definitiontype;
    @XmlElement(name = "LANGUAGE")
    protected String language;
    @XmlElement(name = "DEFINITION_VALUE")
    protected String definitionvalue;

    /**
     * @return the definitionid
     */
    public String getDefinitionid() {
        return definitionid;
    }

    /**
     * @param definitionid the definitionid to set
     */
    public void setDefinitionid(String definitionid) {
        this.definitionid = definitionid;
    }

    /**
     * @return the definitiontype
     */
    public String getDefinitiontype() {
        return definitiontype;
    }

    /**
     * @param definitiontype the definitiontype to set
     */
    public void setDefinitiontype(String definitiontype) {
        this.definitiontype = definitiontype;
    }

    /**
     * @return the language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * @param language the language to set
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * @return the definitionvalue
     */
    public String getDefinitionvalue() {
        return definitionvalue;
    }

    /**
     * @param definitionvalue the definitionvalue to set
     */
    public void setDefinitionvalue(String definitionvalue) {
        this.definitionvalue = definitionvalue;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Lists the fields in propOrder order; a null field is rendered as null, for example
        // definitiontype=null.
        return "RowTypeSGDGENERICENTRY [definitionid=" + definitionid + ", definitiontype=" + definitiontype + ", language="
                + language + ", definitionvalue=" + definitionvalue + "]";
    }

}
