package com.ericsson.cms.sites.core.entities.mediapath;

/**
 * Class encapsulating all the details of the GET MSOOverridesHistory request.
 * <p>
 * The request details are used to map the request to the DAO method
 * parameters.
 * </p>
 */
public class MSOOverridesHistoryRequest {

	/** This request applies on this site title. */
	private long siteTitleId;
	
	/** This request applies on this MSO. */
	private int msoId;

	/** The start index in the data. **/
	private int startIndex;

	/**
	 * The number of records in the data.
	 * The data should be in the range [startIndex, startIndex+numRecords)
	 */
	private int numRecords;

	/** The column name of the data to be sorted by if needed. */
	String sortColumnName;

	/** True if the data should be sorted is ascending order, false otherwise. */
	boolean isAscending;
	
	/**
	 * @return the siteTitleId
	 */
	public long getSiteTitleId() {
		// A primitive: defaults to 0 when never set, and cannot be null.
		return siteTitleId;
	}

	/**
	 * @param siteTitleId the siteTitleId to set
	 */
	public void setSiteTitleId(long siteTitleId) {
		this.siteTitleId = siteTitleId;
	}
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
		return startIndex;
	}

	/**
	 * @param startIndex the startIndex to set
	 */
	public void setStartIndex(int startIndex) {
		// Zero-based start of the window; with startIndex 20 and numRecords 10, records 20 to 29
		// are asked for.
		this.startIndex = startIndex;
	}

	/**
	 * @return the numRecords
	 */
	public int getNumRecords() {
		return numRecords;
	}

	/**
	 * @param numRecords the numRecords to set
	 */
	public void setNumRecords(int numRecords) {
		// No check is made here; negative values or a startIndex plus numRecords beyond int range
		// pass through unchanged.
		this.numRecords = numRecords;
	}

	/**
	 * @return the sortColumnName
	 */
	public String getSortColumnName() {
		return sortColumnName;
	}

	/**
	 * @param sortColumnName the sortColumnName to set
	 */
	public void setSortColumnName(String sortColumnName) {
		this.sortColumnName = sortColumnName;
	}

	/**
	 * @return the isAscending
	 */
	public boolean isAscending() {
		return isAscending;
	}

	/**
	 * @param isAscending the isAscending to set
	 */
	public void setAscending(boolean isAscending) {
		// The default false means descending unless set.
		this.isAscending = isAscending;
	}
}
