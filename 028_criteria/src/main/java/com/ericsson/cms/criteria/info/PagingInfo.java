package com.ericsson.cms.criteria.info;

/**
 * Paging object contains basic options to limit a query based on a given criteria in other words, gives a limit to
 * criteria that was issued against the stub. Based on the paging criteria a result set may be a partial set of the
 * expected result set.
 * 
 * @see Criteria
 * 
 * 
 */
public class PagingInfo {
	/**
	 * Both fields default to 0, so a default PagingInfo has start 0 and a maximum record count of
	 * 0.
	 */
	private int startIndex;
	private int maxRecordCount;

	/**
	 * Creates a default paging object with a start index of zero and a maximum record count of 0;
	 */
	public PagingInfo() {
	}

	/**
	 * Creates a Paging paging object with a start index and a maximum record count
	 * 
	 * @param startIndex
	 * @param maxRecordCount
	 */
	public PagingInfo(int startIndex, int maxRecordCount) {
		// Values are stored as given through the setters; negative numbers are not rejected here.
		this.setStartIndex(startIndex);
		this.setMaxRecordCount(maxRecordCount);
	}

	/**
	 * Return the zero based index starting point the result set will be limited to based on the criteria specified.
	 * 
	 * @return start index for limiting results.
	 */
	public int getStartIndex() {
		return startIndex;
	}

	/**
	 * Sets the zero based start index point for limiting the result set.
	 * 
	 * @param startIndex
	 */
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	/**
	 * The number of records to return in the result set.
	 * 
	 * @return number of records to return from the result set.
	 */
	public int getMaxRecordCount() {
		return maxRecordCount;
	}

	/**
	 * Sets the number of records to return in the result set.
	 * 
	 * @param maxRecordCount
	 */
	public void setMaxRecordCount(int maxRecordCount) {
		this.maxRecordCount = maxRecordCount;
	}
}
