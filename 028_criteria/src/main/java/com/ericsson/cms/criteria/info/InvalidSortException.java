package com.ericsson.cms.criteria.info;

/**
 * Sorting Exception object to be thown if a sorting element is criteria is not a column that the query understand
 * 
 * @see Criteria
 */

public class InvalidSortException extends Exception {
	/**
	 * Thrown by SortOrder.lookup when the given text matches no sort order; it carries no message.
	 */
	private static final long serialVersionUID = 1L;
}
