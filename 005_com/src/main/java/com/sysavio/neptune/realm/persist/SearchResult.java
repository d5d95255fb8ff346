package com.sysavio.neptune.realm.persist;

import java.util.ArrayList;
import java.util.List;

/***
 * Value object for a page of search results.
 *
 * @see {@link SearchMetadata#getStartRecord()}
 * @see {@link SearchMetadata#getMaximumRecordCount()}
 */
public class SearchResult<T> {
	/***
	 * Value used when the total record count is unknown.
	 */
	public static final int UNKNOWN_RECORD_COUNT=-1;

	private final List<T> records;
	private final int count;

	/**
	 * @param records A list is created if this is <code>null</code>.
	 * @param totalCount The total number of records which satisfy the query.
	 * Any negative value is silently coerced to {@link #UNKNOWN_RECORD_COUNT}. 
	 */
	public SearchResult(List<T> records, int totalCount) {
		// Records are never null. The list is kept as given, not copied.
		if (records==null) { records=new ArrayList<T>(); }
		this.records=records;
		// Any negative total becomes -1, so callers only need to test for UNKNOWN_RECORD_COUNT.
		if (totalCount<0) {
			totalCount = UNKNOWN_RECORD_COUNT;
		}
		this.count=totalCount;
	}

	/***
	 * @return the total number of records which satisfy the query.
	 */
	public int getCount() {
		return this.count;
	}

	/***
	 * @return the result objects on this page.
	 */
	public List<T> getRecords() {
		return this.records;
	}
}
