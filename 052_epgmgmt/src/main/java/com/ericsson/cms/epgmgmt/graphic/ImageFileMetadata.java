package com.ericsson.cms.epgmgmt.graphic;

import com.google.common.base.Objects;

import java.util.Date;

public class ImageFileMetadata {
	/**
	 * Image type
	 */
	private String imageType;

	/**
	 * Image dimension
	 */
	private Dimension dimension;
	
	/**
	 * The date of image update
	 */
	private Date updateDate;

	/**
	 * the image file id
	 */
	private String fileId;

	/**
	 * Leaves every field null. Setters fill them later.
	 */
	public ImageFileMetadata() {

	}

	/**
	 * meta data of image file
	 * @param fileId
	 * @param imageType
	 * @param dimension
	 * @param updateDate
	 * @param format
	 * @param originalUrl
	 */
	public ImageFileMetadata(String fileId, String imageType, Dimension dimension, Date updateDate, String format, String originalUrl) {
		this.imageType = imageType;
		this.dimension = dimension;
		// Stores the caller's Date reference as passed. A later change to that Date also changes
		// this record and its hashCode.
		this.updateDate = updateDate;
		this.fileId = fileId;
		this.format = format;
		this.originalUrl =originalUrl;
	}

	/**
	 * @return the imageType
	 */
	public String getImageType() {
		return imageType;
	}

	/**
	 * @param imageType
	 *            the imageType to set
	 */
	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

	/**
	 * @return the dimension
	 */
	public Dimension getDimension() {
		return dimension;
	}

	/**
	 * @param dimension
	 *            the dimension to set
	 */
	public void setDimension(Dimension dimension) {
		this.dimension = dimension;
	}

	/**
	 * @return the updateDate
	 */
	public Date getUpdateDate() {
		return updateDate;
	}

	/**
	 * @param updateDate
	 *            the updateDate to set
	 */
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	
	/**
	 * the image format
	 */
	private String format;
	
	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
	
	/**
	 * the image URL address
	 */
	private String originalUrl;
	
	public String getOriginalUrl() {
		return originalUrl;
	}

	public void setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
	}

	/**
	 * Compares all six fields. Two records with the same fileId differ if any other field differs.
	 * Objects.equal counts two nulls as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ImageFileMetadata)) {
			return false;
		}
		ImageFileMetadata that = (ImageFileMetadata) o;

		return Objects.equal(this.fileId, that.fileId)
				&& Objects.equal(this.imageType, that.imageType)
				&& Objects.equal(this.dimension, that.dimension)
				&& Objects.equal(this.updateDate, that.updateDate)
				&& Objects.equal(this.format, that.format)
				&& Objects.equal(this.originalUrl, that.originalUrl);
	}

	/**
	 * Must hash the same six fields that equals compares. Changing a field on an instance held as
	 * a map key or set element changes its hash, and the collection can no longer find it.
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(fileId, imageType, dimension, updateDate, format, originalUrl);
	}

}
