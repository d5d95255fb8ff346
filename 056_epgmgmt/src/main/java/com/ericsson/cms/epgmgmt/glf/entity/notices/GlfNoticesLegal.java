package com.ericsson.cms.epgmgmt.glf.entity.notices;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB maps this to a "legal" element with type, pname, url, lang and text children. Field access
 * means binding ignores the getters and setters, so renaming a field keeps the element name set in
 * its annotation.
 */
@XmlRootElement(name = "legal")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfNoticesLegal {

    @XmlElement(name = "type")
    private String type;

    @XmlElement(name = "pname")
    private String pname;

    @XmlElement(name = "url")
    private String url;

    @XmlElement(name = "lang")
    private String lang;

    @XmlElement(name = "text")
    private String text;

    /**
     * @return the type
     */
    public String getType() {
        return this.type;
    }

    /**
     * @return the pname
     */
    public String getPname() {
        return this.pname;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return this.url;
    }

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
     * @param type
     *        the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @param pname
     *        the pname to set
     */
    public void setPname(String pname) {
        this.pname = pname;
    }

    /**
     * @param url
     *        the url to set
     */
    public void setUrl(String url) {
        this.url = url;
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
