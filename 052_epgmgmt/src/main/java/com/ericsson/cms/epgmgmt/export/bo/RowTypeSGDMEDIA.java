/*
 * Holds one media row for XML export. JAXB binds each field directly to a child element of a root
 * element named row, and writes them in the propOrder sequence. Values come either from the
 * setters or from configure, which copies most of them from an EtvMediaForShort.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import com.ericsson.epgmgr.plugin.to.EtvMediaForShort;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With field access the getters and setters play no part in marshalling. propOrder must name every
 * bound field exactly, so renaming or adding a field means updating this list too.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RowType_SGD_MEDIA", propOrder = {
    "mediaType",
    "contentId",
    "fileWidth",
    "fileHeight",
    "fileSize",
    "duration",
    "imageTypeId",
    "source",
    "fileId"
})
@XmlRootElement(name = "row")
public class RowTypeSGDMEDIA {

    // configure leaves this untouched, so it stays null unless setMediaType is called.
    @XmlElement(name = "Media_Type")
    protected ETVMediaType mediaType;

    @XmlElement(name = "Content_Id")
    protected String contentId;

    @XmlElement(name = "File_Width")
    protected BigDecimal fileWidth;

    @XmlElement(name = "File_Height")
    protected BigDecimal fileHeight;

    @XmlElement(name = "File_Size")
    protected BigDecimal fileSize;

    @XmlElement(name = "Duration")
    protected BigDecimal duration;

    @XmlElement(name = "Image_Type_Id")
    protected String imageTypeId;

    @XmlElement(name = "Source")
    protected String source;

    // configure does not set this either, so it is only filled through setFileId.
    @XmlElement(name = "File_Id")
    protected String fileId;

    public ETVMediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(ETVMediaType value) {
        this.mediaType = value;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String value) {
        this.contentId = value;
    }

    public BigDecimal getFileWidth() {
        return fileWidth;
    }

    public void setFileWidth(BigDecimal value) {
        this.fileWidth = value;
    }

    public BigDecimal getFileHeight() {
        return fileHeight;
    }

    public void setFileHeight(BigDecimal value) {
        this.fileHeight = value;
    }

    public BigDecimal getFileSize() {
        return fileSize;
    }

    public void setFileSize(BigDecimal value) {
        this.fileSize = value;
    }

    public BigDecimal getDuration() {
        return duration;
    }

    public void setDuration(BigDecimal value) {
        this.duration = value;
    }

    public String getImageTypeId() {
        return imageTypeId;
    }

    public void setImageTypeId(String value) {
        this.imageTypeId = value;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String value) {
        this.source = value;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String value) {
        this.fileId = value;
    }

    @Override
    public String toString() {
        return "RowTypeSGDMEDIA [mediaType=" + mediaType + ", contentId=" + contentId + ", fileWidth=" + fileWidth
                + ", fileHeight=" + fileHeight + ", fileSize=" + fileSize + ", duration=" + duration + ", imageTypeId="
                + imageTypeId + ", source=" + source + ", fileId=" + fileId + "]";
    }

    // Copies seven of the nine fields from the short media form. mediaType and fileId keep
    // whatever they held before. A null argument throws NullPointerException on the first getter
    // call.
    public void configure(EtvMediaForShort m) {
        this.setContentId(m.getContentId());
        this.setDuration(m.getDuration());
        this.setFileHeight(m.getFileHeight());
        this.setFileWidth(m.getFileWidth());
        this.setFileSize(m.getFileSize());
        this.setImageTypeId(m.getImageTypeId());
        this.setSource(m.getSource());
    }
}
