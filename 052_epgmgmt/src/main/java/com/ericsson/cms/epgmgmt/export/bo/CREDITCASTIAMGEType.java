/*
 * JAXB-bound record for one cast or credit image, written as Content_Id, Image_Type_Id, ROLE_DESC,
 * SEQ and ACTOR_TYPE elements in that order.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With field access, JAXB reads and writes the fields directly, so the getters and setters do not
 * shape the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CREDITS_CAST_IMAGE_Type", propOrder = { "contentId", "imageTypeId", "roledesc", "seq" , "actorType"})
public class CREDITCASTIAMGEType {
    @XmlElement(name = "Content_Id")
    protected String contentId;
    // The row extractor never sets this field, so it stays null and is omitted unless a caller
    // sets it.
    @XmlElement(name = "Image_Type_Id")
    protected String imageTypeId;
    @XmlElement(name = "ROLE_DESC")
    protected String roledesc;
    @XmlElement(name = "SEQ")
    protected BigDecimal seq;
    // As a primitive int, ACTOR_TYPE is always written, as 0 when never set, while null String or
    // BigDecimal fields are left out.
    @XmlElement(name = "ACTOR_TYPE")
    protected int actorType;

    /**
     * @return the actorType
     */
    public int getActorType() {
        return actorType;
    }

    /**
     * @param actorType
     *            the actorType to set
     */
    public void setActorType(int actorType) {
        this.actorType = actorType;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getImageTypeId() {
        return imageTypeId;
    }

    public void setImageTypeId(String imageTypeId) {
        this.imageTypeId = imageTypeId;
    }

    public String getRoledesc() {
        return roledesc;
    }

    public void setRoledesc(String roledesc) {
        this.roledesc = roledesc;
    }

    public BigDecimal getSeq() {
        return seq;
    }

    public void setSeq(BigDecimal seq) {
        this.seq = seq;
    }

}
