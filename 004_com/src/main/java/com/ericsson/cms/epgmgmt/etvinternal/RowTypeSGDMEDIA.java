/*
 * JAXB-bound row describing one media file: its kind, content and file identifiers, dimensions,
 * size, duration, image type and source. Each field maps to the named XML element, and the getters
 * and setters only read and write fields, with no checks.
 */
package com.ericsson.cms.epgmgmt.etvinternal;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Besides defining the RowType_SGD_MEDIA type, the root annotation lets one row be marshalled on
 * its own as a row element; propOrder fixes the element order on output.
 */
@XmlRootElement(name = "row")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RowType_SGD_MEDIA", propOrder = { "mediaType", "contentId", "fileWidth", "fileHeight", "fileSize", "duration", "imageTypeId", "source", "fileId" })
public class RowTypeSGDMEDIA {

	// Holds one of the three ETVMediaType values, written as its Image, Audio or Video text.
	@XmlElement(name = "Media_Type")
	protected ETVMediaType mediaType;
	@XmlElement(name = "Content_Id")
	protected String contentId;
	// Width, height, size and duration are BigDecimal objects, so each stays null until it is set
	// or read from its element.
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

}
