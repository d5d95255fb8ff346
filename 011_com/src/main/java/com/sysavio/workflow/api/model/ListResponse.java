package com.sysavio.workflow.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a collection: the items returned and the total number of items matching the query.
 */
public class ListResponse<T> {

	private long total;
	private List<T> items = new ArrayList<T>();

	public long getTotal() {
		return total;
	}

	public List<T> getItems() {
		return items;
	}
}
