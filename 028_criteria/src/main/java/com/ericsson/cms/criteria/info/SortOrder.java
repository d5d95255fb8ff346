package com.ericsson.cms.criteria.info;

/**
 * Sort order specifiers to be used in tandem with a sorting element in the Criteria object
 * 
 * @see Criteria
 * 
 */
public enum SortOrder {
	ASCENDING("ASC"), DESCENDING("DESC");
	private String sql;

	SortOrder(String sql) {
		this.sql = sql;
	}

	/**
	 * returns an SQL compatible representation of the Order specifier
	 * 
	 * @return SQL compatible representation of the Order specifier
	 */
	public String getSql() {
		// The value is padded with a space on each side, so it can be joined directly between SQL
		// fragments, e.g. "title" + " DESC " + "...".
		return " " + sql + " ";
	}

	/**
	 * Give a string value this will return the correlating order specifier
	 * 
	 * @param sortOrder
	 *            order specified as a string
	 * @return order enum object
	 * @throws InvalidSortException
	 *             if sort order entered does not correspond to a Sort Order object
	 */
	public static SortOrder lookup(String sortOrder) throws InvalidSortException {
		for (SortOrder v : SortOrder.values()) {
			// Matching ignores case and accepts either the enum name or the SQL keyword, so "asc",
			// "ASCENDING" and "Desc" all resolve; a null argument throws NullPointerException.
			String upperSortOrder = sortOrder.toUpperCase();
			if (upperSortOrder.equals(v.name()) || upperSortOrder.equals(v.sql)) {
				return v;
			}
		}

		// Reached only when no constant matched, for example for "UP" or an empty string.
		throw new InvalidSortException();
	}
}
