/*
 * A plain holder for one image's values; every field starts null and each setter stores what it is
 * given, null included.
 */
package com.ericsson.epgmgr.plugin.to;

import java.math.BigDecimal;

/**
 * The short form of one image: its descriptive values, without media type and file id.
 */
public class EtvMediaForShort {

	private String contentId;

	/**
	 * Width, height, size and duration are BigDecimal; this class fixes no units or ranges and
	 * does not check them.
	 */
	private BigDecimal fileWidth;

	private BigDecimal fileHeight;

	private BigDecimal fileSize;

	private BigDecimal duration;

	/**
	 * Image type and source are free text, stored as given.
	 */
	private String imageTypeId;

	private String source;

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public BigDecimal getFileWidth() {
		return fileWidth;
	}

	public void setFileWidth(BigDecimal fileWidth) {
		this.fileWidth = fileWidth;
	}

	public BigDecimal getFileHeight() {
		return fileHeight;
	}

	public void setFileHeight(BigDecimal fileHeight) {
		this.fileHeight = fileHeight;
	}

	public BigDecimal getFileSize() {
		return fileSize;
	}

	public void setFileSize(BigDecimal fileSize) {
		this.fileSize = fileSize;
	}

	public BigDecimal getDuration() {
		return duration;
	}

	public void setDuration(BigDecimal duration) {
		this.duration = duration;
	}

	public String getImageTypeId() {
		return imageTypeId;
	}

	public void setImageTypeId(String imageTypeId) {
		this.imageTypeId = imageTypeId;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
