package com.sysavio.workflow.web.table;

import java.util.Collections;
import java.util.List;

/**
 * A configured table: its columns in order and its default sorting.
 */
public class Table {

	private final List<Column> columns;
	private final String defaultSortingColumn;
	private final String defaultSortingOrder;

	Table(List<Column> columns, String defaultSortingColumn, String defaultSortingOrder) {
		this.columns = Collections.unmodifiableList(columns);
		this.defaultSortingColumn = defaultSortingColumn;
		this.defaultSortingOrder = defaultSortingOrder;
	}

	public List<Column> getColumns() {
		return columns;
	}

	/**
	 * @return the column the table is sorted by by default, or null
	 */
	public String getDefaultSortingColumn() {
		return defaultSortingColumn;
	}

	/**
	 * @return ASCENDING or DESCENDING, or null
	 */
	public String getDefaultSortingOrder() {
		return defaultSortingOrder;
	}
}
