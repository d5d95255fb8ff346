/*
 * Carries paging and sorting options for a search: first record index, page size, sort field and
 * sort direction. The setters check ranges, and the full constructor goes through them, so both
 * paths apply the same rules. A null start or count is accepted and means unset, while the sort
 * order is never left null.
 */
package com.sysavio.neptune.realm.persist;

public class SearchMetadata {
	public enum SortOrder { Ascending, Descending }

	/**
	 * Both stay null under the default constructor until a setter assigns them.
	 */
	private Integer startRecord, maxRecordCount;
	private String sortField;
	private SortOrder sortOrder = SortOrder.Ascending;

	/**
	 * Default constructor
	 */
	public SearchMetadata() {
	}

	/***
	 * @param startRecord must be >= 0 
	 * @param maxRecordCount must be >= 1
	 * @param sortField
	 * @param sortOrder defaults to Ascending if <code>null</code>.
	 */
	public SearchMetadata(Integer startRecord, Integer maxRecordCount, String sortField, SortOrder sortOrder) {
		// Routing through the setters keeps the range checks and the null sort default in one
		// place.
		this.setStartRecord(startRecord);
		this.setMaximumRecordCount(maxRecordCount);
		this.setSortField(sortField);
		this.setSortOrder(sortOrder);
	}

	public Integer getMaximumRecordCount() { return maxRecordCount; }
	/**
	 * Checks the argument, so a bad count like 0 is rejected immediately, including by the constructor.
	 */
	public void setMaximumRecordCount(Integer maxRecordCount) {
		// Validates the new value.
		if ((maxRecordCount != null) && maxRecordCount < 1) {
			// For example, -3 throws, while null passes and clears the limit.
			throw new IllegalArgumentException("maxRecordCount must be greater than 0.");
		}
		this.maxRecordCount = maxRecordCount;
	}

	public Integer getStartRecord() { return startRecord; }
	public void setStartRecord(Integer startRecord) {
		if ((startRecord != null) && (startRecord < 0)) {
			throw new IllegalArgumentException("startRecord must be greater than or equal to 0.");
		}
		this.startRecord = startRecord;
	}

	public String getSortField() { return sortField; }
	public void setSortField(String sortField) { this.sortField = sortField; }

	public SortOrder getSortOrder() { return sortOrder; }
	public void setSortOrder(SortOrder sortOrder) {
		// Because the field starts at Ascending and null is replaced here, getSortOrder never
		// returns null.
		if (sortOrder == null) { sortOrder=SortOrder.Ascending; }
		this.sortOrder = sortOrder;
	}

	/**
	 * Example: start 0, count 20, field name and Descending give [start: 0, count: 20, sort: name
	 * order: Descending].
	 */
	@Override public String toString() {
		StringBuilder builder = new StringBuilder()
			.append("[start: ")
			.append(this.getStartRecord())
			.append(", count: ")
			.append(this.getMaximumRecordCount())
			.append(", sort: ")
			.append(this.getSortField())
			.append(" order: ")
			.append(this.getSortOrder())
			.append("]");

		return builder.toString() ;
	}
}
