package com.ericsson.cms.epgmgmt.glf.entity.notices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB maps this to a "support" element with lang and text children, bound through the fields
 * rather than the accessors.
 */
@XmlRootElement(name = "support")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfNoticesSupport {

    @XmlElement(name = "lang")
    private String lang;

    @XmlElement(name = "text")
    private String text;

    /**
     * @return the lang
     */
    public String getLang() {
        return this.lang;
    }

    /**
     * @return the text
     */
    public String getText() {
        return this.text;
    }

    /**
     * @param lang
     *        the lang to set
     */
    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * @param text
     *        the text to set
     */
    public void setText(String text) {
        this.text = text;
    }
}
