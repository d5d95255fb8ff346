package com.ericsson.cms.epgmgmt.graphic;

/**
 * Plain holder of filter settings. The setters check nothing, so minSize may exceed maxSize and
 * dimensionRange may stay null. Callers must handle these cases.
 */
public class ImageFileFilterCondition {
	/**
	 * The filters set the range for the image dimension comparison.
	 */
	private DimensionRange dimensionRange;

	/**
	 * The filters set the range for image's file size.
	 */
	private long minSize, maxSize;

	/**
	 * The preferred image width and height.
	 */
	private long preferredWidth, preferredHeight;

	/**
	 * Whether to display Station image or program image. TRUE is Station Image; FALSE is Program Image.
	 */
	private boolean displayStationImage;

	/**
	 * @return the dimensionRange
	 */
	public DimensionRange getDimensionRange() {
		return dimensionRange;
	}

	/**
	 * @return the minSize
	 */
	public long getMinSize() {
		return minSize;
	}

	/**
	 * @return the maxSize
	 */
	public long getMaxSize() {
		return maxSize;
	}

	/**
	 * @return the preferredWidth
	 */
	public long getPreferredWidth() {
		return preferredWidth;
	}

	/**
	 * @return the preferredHeight
	 */
	public long getPreferredHeight() {
		return preferredHeight;
	}

	/**
	 * @param dimensionRange
	 *            the dimensionRange to set
	 */
	public void setDimensionRange(DimensionRange dimensionRange) {
		this.dimensionRange = dimensionRange;
	}

	/**
	 * @param minSize
	 *            the minSize to set
	 */
	public void setMinSize(long minSize) {
		this.minSize = minSize;
	}

	/**
	 * @param maxSize
	 *            the maxSize to set
	 */
	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * @param preferredWidth
	 *            the preferredWidth to set
	 */
	public void setPreferredWidth(long preferredWidth) {
		this.preferredWidth = preferredWidth;
	}

	/**
	 * @param preferredHeight
	 *            the preferredHeight to set
	 */
	public void setPreferredHeight(long preferredHeight) {
		this.preferredHeight = preferredHeight;
	}

	/**
	 * A boolean field defaults to false, so a new condition selects the program image until this
	 * is set.
	 */
	public boolean isDisplayStationImage() {
		return displayStationImage;
	}

	public void setDisplayStationImage(boolean displayStationImage) {
		this.displayStationImage = displayStationImage;
	}
}
