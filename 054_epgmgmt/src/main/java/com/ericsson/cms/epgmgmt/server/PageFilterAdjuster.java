package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.entity.PageFilter;

public final class PageFilterAdjuster {
	
	private PageFilterAdjuster() {
	}
	
	/**
	 * Page numbers start at 1. For example, with 25 items and size 10, page 1 gives start 15,
	 * count 10, and page 3 gives start 0, count 5. The same filter is modified and returned.
	 */
	public static PageFilter adjustPageFilter(PageFilter pageFilter, int totalCount) {
		// Pages are counted from the bottom of the list
		int start = totalCount - pageFilter.getPageNumber() * pageFilter.getPageSize();
		int count = pageFilter.getPageSize();
	
		// Adjust the filter if it cannot be satisfied by grids large then the
		// total item count
		if (start < 0) {
			start = 0;
			count = totalCount - (pageFilter.getPageNumber() - 1) * pageFilter.getPageSize();
		}
	
		pageFilter.setStart(start);
		pageFilter.setCount(count);
	
		return pageFilter;
	}

}
