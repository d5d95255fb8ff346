/*
 * A JAXB-bound translation row. With field access the fields themselves are marshalled, LANGUAGE
 * before DESCRIPTION as propOrder sets, and the accessors only read and write them.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A translation of an ETV media (image) row: its language and description, as RowTypeSGDMEDIATRANSLATIONExtractor reads them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RowType_SGD_MEDIA_TRANSLATION", propOrder = {"language", "desc"})
public class RowTypeSGDMEDIATRANSLATION {

    @XmlElement(name = "LANGUAGE")
    protected String language;
    // propOrder names this field by its Java name desc, while the element is written as
    // DESCRIPTION.
    @XmlElement(name = "DESCRIPTION")
    protected String desc;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
