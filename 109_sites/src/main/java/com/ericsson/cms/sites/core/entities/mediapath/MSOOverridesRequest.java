package com.ericsson.cms.sites.core.entities.mediapath;

/**
 * Class encapsulating all the details of the GET MSOOverrides request. <p> The
 * request details are used to map the request to the DAO method parameters. </p>
 */
public class MSOOverridesRequest {

	/** This request applies on this MSO. */
	private int msoId;

	/** The start index in the data. **/
	private int startIndex;

	/**
	 * The number of records in the data. The data should be in the range
	 * [startIndex, startIndex+numRecords)
	 */
	private int numRecords;

	/** The column name of the data to be sorted by if needed. */
	String sortColumnName;

	/**
	 * True if the data should be sorted is ascending order, false otherwise.
	 */
	boolean isAscending;

	/**
	 * @return the msoId
	 */
	public int getMsoId() {
		return msoId;
	}

	/**
	 * @param msoId
	 *            the msoId to set
	 */
	public void setMsoId(int msoId) {
		this.msoId = msoId;
	}

	/**
	 * @return the startIndex
	 */
	public int getStartIndex() {
		// Zero-based; startIndex 0 with numRecords 25 covers records 0 to 24.
		return startIndex;
	}

	/**
	 * @param startIndex
	 *            the startIndex to set
	 */
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	/**
	 * @return the numRecords
	 */
	public int getNumRecords() {
		return numRecords;
	}

	/**
	 * @param numRecords
	 *            the numRecords to set
	 */
	public void setNumRecords(int numRecords) {
		// Stored without checks; range rules are left to the code that reads this request.
		this.numRecords = numRecords;
	}

	/**
	 * @return the sortColumnName
	 */
	public String getSortColumnName() {
		return sortColumnName;
	}

	/**
	 * @param sortColumnName
	 *            the sortColumnName to set
	 */
	public void setSortColumnName(String sortColumnName) {
		this.sortColumnName = sortColumnName;
	}

	/**
	 * @return the isAscending
	 */
	public boolean isAscending() {
		// Defaults to false when never set, so descending unless set.
		return isAscending;
	}

	/**
	 * @param isAscending
	 *            the isAscending to set
	 */
	public void setAscending(boolean isAscending) {
		this.isAscending = isAscending;
	}
}
