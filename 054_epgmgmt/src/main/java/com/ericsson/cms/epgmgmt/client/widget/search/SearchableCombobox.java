/*
 * Pairs a list box with a search text box placed above it, for items that are comparable so they
 * can be sorted. updateData caches and sorts the full item list and renders it. The default search
 * handler filters that cache by case-insensitive substring over the fields getSearchValue returns,
 * and the default clean handler re-renders the whole cache. Subclasses supply the item label and
 * search fields, and may override the handlers or the tooltips.
 */
package com.ericsson.cms.epgmgmt.client.widget.search;

import com.ericsson.cms.epgmgmt.client.widget.SearchTextBox;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.google.common.base.Strings;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SearchableCombobox<E extends Comparable<E>> extends TypedListBoxWidget<E> {

	private static final String HUNDRED_PERCENT = "100%";

	private static final String DEFAULT_WIDTH = "200px";

	protected final SearchTextBox searchTextBox;

	private List<E> data;

	public SearchableCombobox(String searchCaption) {
		super();
		searchTextBox = new SearchTextBox(DEFAULT_WIDTH, searchCaption);
		setListTopWidget(searchTextBox);
		// The overridden setWidth also resets the text box width to 100%, so it can run only after
		// searchTextBox has been assigned.
		setWidth(DEFAULT_WIDTH);
		addSearchHandler();
		addCleanHandler();
		// The list stays disabled until updateData receives a non-empty list.
		setEnabled(false);
		setFireNullItem(true);
	}

	public void setSearchTextBoxWidth(String width) {
		searchTextBox.setTextBoxWidth(width);
	}

	@Override
	public void setWidth(String width) {
		super.setWidth(width);
		searchTextBox.setTextBoxWidth(HUNDRED_PERCENT);
	}

	public void clearSearhBoxValue() {
		searchTextBox.clearSearhBoxValue();
	}

	public void updateData(List<E> data) {
		this.data = data;
		// Sorts the caller's list in place using E's natural order.
		Collections.sort(data);
		setEnabled(!data.isEmpty());
		refreshUI(data);
	}

	protected void refreshUI(List<E> result) {
		clear();
		if (result.isEmpty()) {
			return;
		}

		// A blank first entry with a null value comes before the items; an empty result leaves the
		// list with no entries at all.
		super.addItem("", null);

		for (E e : result) {
			Widget item = super.addItem(getItemText(e), e);
			String tips = getItemTips(e);
			if (tips != null) {
				item.setTitle(tips);
			}
		}
	}

	protected abstract String getItemText(E e);

	protected String getItemTips(E e) {
		return null;
	}

	protected abstract String[] getSearchValue(E e);

	protected ClickHandler createSearchHandler() {
		return new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				clear();
				String searchKey = searchTextBox.getSearchBoxValue();
				refreshUI(getSearchResult(searchKey));
			}

		};
	}

	private void addSearchHandler() {
		searchTextBox.addSearchHandler(createSearchHandler());
	}

	private List<E> getSearchResult(String searchKey) {
		// An empty or null key returns the whole cached list unfiltered.
		if (Strings.isNullOrEmpty(searchKey)) {
			return data;
		}
		List<E> searchResult = new ArrayList<E>();
		for (E e : data) {
			if (anyMatched(getSearchValue(e), searchKey)) {
				searchResult.add(e);
			}
		}
		return searchResult;
	}

	private boolean anyMatched(String[] items, String searchKey) {
		for (String searchValue : items) {
			if (isMatched(searchValue, searchKey)) {
				return true;
			}
		}
		return false;
	}

	private boolean isMatched(String item, String searchKey) {
		// Null or empty fields never match; otherwise "abc" matches "xABCy" because both sides are
		// lower-cased.
		return !Strings.isNullOrEmpty(item) && item.toLowerCase().contains(searchKey.toLowerCase());
	}

	protected ClickHandler createCleanHandler() {
		return new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				refreshUI(data);
			}
		};
	}

	private void addCleanHandler() {
		searchTextBox.addCleanHandler(createCleanHandler());
	}

}
