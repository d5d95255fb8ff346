/*
 * Manages an editable table whose rows are widgets implementing DynamicRow, stacked in a
 * VerticalPanel with an optional title row first. init rebuilds the panel from a model list, and
 * every structural change ends in setOperationButton, which restyles and renumbers the rows and
 * then decides which rows get add and remove buttons from the minimum and maximum row counts. Row
 * limits count data rows, so a title row adds one to each widget limit. validate gathers per-row
 * messages plus one duplicate-model message, and getModels reads the models back in panel order.
 */
package com.ericsson.cms.epgmgmt.client.widget.table;

import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class DynamicDataTable<T> {
	private VerticalPanel container;;
	private int maximiumItems = 5;
	private int minimiumItems = 1;
	private String minimumItemTip = "At least one itme here.";

	private DynamicRow<T> titleRow;

	private boolean applyedtableStyle = false;
	private boolean readOnly = false;

	public DynamicDataTable(VerticalPanel container) {
		super();
		this.container = container;
	}

	public void setApplyedtableStyle(boolean applyedtableStyle) {
		this.applyedtableStyle = applyedtableStyle;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Starts from an empty panel, so calling init again replaces all rows; an empty model list
	 * still yields one blank row when the minimum is above zero.
	 */
	public void init(List<T> models) {
		cleanList();
		addTitle();
		for (T model : models) {
			addRow(model);
		}
		if (CollectionUtils.isEmpty(models) && minimiumItems > 0) {
			addRow(createModel());
		}
		setOperationButton();

	}

	private void decoratedTable() {
		int count = container.getWidgetCount();
		for (int i = 0; i < count; i++) {
			DynamicRow<T> row = (DynamicRow<T>) container.getWidget(i);
			if (applyedtableStyle) {
				Widget widget = (Widget) row;
				cleanStyle(widget);
				if (row.isTitle()) {
					setRowStyle(widget, "table-header-row");
				} else {
					// Parity follows the panel index including any title row, so index 0 gets the
					// odd-row class and index 1 the even-row class.
					String rowStyle = i % 2 == 0 ? "table-data-odd-row" : "table-data-even-row";
					setRowStyle(widget, rowStyle);
				}
			}
			// Numbers are the panel index plus one, counting the title row if one is present.
			if (row instanceof NumberOrderRow) {
				((NumberOrderRow) row).setRowNumber(Integer.toString(i + 1));
			}
		}

	}

	private void setRowStyle(Widget widget, String newStyle) {
		// The row widget sits inside a table row element, found by climbing its parents, and that
		// element's three row classes are replaced by the chosen one.
		Element tr = ElementUtils.findParentTR(widget);
		tr.removeClassName("table-header-row");
		tr.removeClassName("table-data-even-row");
		tr.removeClassName("table-data-odd-row");
		tr.addClassName(newStyle);
	}

	private void cleanStyle(Widget widget) {
	}

	private void addTitle() {
		if (titleRow != null) {
			Widget titleWidget = (Widget) titleRow;
			container.add(titleWidget);
		}
	}

	public void setTitleRow(DynamicRow<T> titleRow) {
		this.titleRow = titleRow;
	}

	public List<String> validate() {
		List<String> validationMessages = new ArrayList<String>();
		// Starting at 1 makes a single duplicated model report its total copies: two equal models
		// give 2, three give 3, and pairs A, A, B, B give 3.
		int duplicatedRecords = 1;
		Set<T> rowSet = Sets.newHashSet();
		List<T> duplicatedRowSet = Lists.newArrayList();
		int count = container.getWidgetCount();
		for (int i = 0; i < count; i++) {
			DynamicRow<T> row = (DynamicRow<T>) container.getWidget(i);
			if (row.isTitle()) {
				continue;
			}
			List<String> rowValidateInfo = row.validate();
			if (CollectionUtils.isNotEmpty(rowValidateInfo)) {
				row.setErrorStatus(true);
				validationMessages.addAll(rowValidateInfo);
			}
			// Duplicates are found through the model's equals and hashCode, not by widget
			// identity.
			if (rowSet.contains(row.getModel())) {
				duplicatedRecords++;
				duplicatedRowSet.add(row.getModel());
			}
			rowSet.add(row.getModel());
		}
		// Every row whose model equals a duplicate is marked, including the first occurrence.
		markDuplicatedRowToErrorStatus(duplicatedRowSet);
		if (duplicatedRecords > 1) {
			validationMessages.add(duplicatedItemTip(duplicatedRecords));
		}

		return validationMessages;
	}

	private void markDuplicatedRowToErrorStatus(List<T> duplicatedRowSet) {
		int count = container.getWidgetCount();
		for (int i = 0; i < count; i++) {
			DynamicRow<T> row = (DynamicRow<T>) container.getWidget(i);
			if (row.isTitle()) {
				continue;
			}
			if (duplicatedRowSet.contains(row.getModel())) {
				row.setErrorStatus(true);
			}
		}
	}

	public List<DynamicRow<T>> getAllDataRows() {
		List<DynamicRow<T>> lists = Lists.newArrayList();
		int count = container.getWidgetCount();
		for (int i = 0; i < count; i++) {
			DynamicRow<T> row = (DynamicRow<T>) container.getWidget(i);
			if (row.isTitle()) {
				continue;
			}
			lists.add(row);
		}
		return lists;
	}

	protected abstract String duplicatedItemTip(int duplicatedCount);

	public List<T> getModels() {
		List<T> models = Lists.newArrayList();
		int count = container.getWidgetCount();
		for (int i = 0; i < count; i++) {
			DynamicRow<T> currentItem = (DynamicRow<T>) container.getWidget(i);
			if (currentItem.isTitle()) {
				continue;
			}
			models.add(currentItem.getModel());
		}
		return models;
	}

	protected abstract DynamicRow<T> createRow(T model);

	protected abstract T createModel();

	public void cleanList() {
		container.clear();
	}

	public void setMaximiumItems(int maximiumItems) {
		this.maximiumItems = maximiumItems;
	}

	public int getMinimiumItems() {
		return minimiumItems;
	}

	public void setMinimiumItems(int minimiumItems) {
		this.minimiumItems = minimiumItems;
	}

	protected void setOperationButton() {
		decoratedTable();
		int count = container.getWidgetCount();
		// Read-only tables and empty panels get no add or remove buttons on any row, the title row
		// included.
		if (readOnly || count < 1) {
			disableOperatioinButton();
			return;
		}
		// Remove buttons are handled before the add button because showRemoveButton clears the add
		// button on every data row and showAddButton then restores it on the last row only.
		if (count >= getMinimumRows()) {
			showRemoveButton();
		}
		if (count < getMaximumRows()) {
			showAddButton();
		}
	}

	private void disableOperatioinButton() {
		for (int i = 0; i < container.getWidgetCount(); i++) {
			DynamicRow<T> currentItem = (DynamicRow<T>) container.getWidget(i);
			currentItem.disableAddButton();
			currentItem.disableRemoveButton();
		}
	}

	/**
	 * With a title row and a minimum of 1, two widgets are the fewest allowed; likewise a maximum
	 * of 5 allows six widgets.
	 */
	private int getMinimumRows() {
		return titleRow != null ? minimiumItems + 1 : minimiumItems;
	}

	private int getMaximumRows() {
		return titleRow != null ? maximiumItems + 1 : maximiumItems;
	}

	private void showAddButton() {
		int count = container.getWidgetCount();
		DynamicRow<T> lastItem = (DynamicRow<T>) container.getWidget(count - 1);
		lastItem.enableAddButton(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				addRow(createModel());
				setOperationButton();
			}

		});
		// The title row keeps its add button only while it is the sole widget, so an empty table
		// can still gain a row.
		if (count > 1 && titleRow != null) {
			titleRow.disableAddButton();
		}
	}

	private void addRow(T model) {
		container.add((Widget) createRow(model));
	}

	private void showRemoveButton() {
		int count = container.getWidgetCount();

		for (int i = getStartDataRow(); i < count; i++) {
			DynamicRow<T> currentItem = (DynamicRow<T>) container.getWidget(i);
			currentItem.disableAddButton();
			// At exactly the minimum, for example a title plus one row with minimum 1, no row can
			// be removed.
			if (count == getMinimumRows()) {
				currentItem.disableRemoveButton();
			} else {
				currentItem.enableRemoveButton(new ClickHandler() {

					@Override
					public void onClick(ClickEvent event) {
						// The count is checked again at click time; at the minimum only the alert
						// is shown.
						if (container.getWidgetCount() == getMinimumRows()) {
							PopupBuilder.alert(minimumItemTip);
						} else {
							container.remove((Widget) currentItem);
							setOperationButton();
						}
					}
				});
			}
		}
	}

	private boolean firstRowIsTitle() {
		return container.getWidgetCount() > 0 && ((DynamicRow<T>) container.getWidget(0)).isTitle();
	}

	/**
	 * Skips the title row when the first widget reports isTitle, so its buttons are left alone
	 * here.
	 */
	private int getStartDataRow() {
		return firstRowIsTitle() ? 1 : 0;
	}

	public void clearValidationError() {
		int count = container.getWidgetCount();
		for (int i = 0; i < count; i++) {
			DynamicRow<T> currentRow = (DynamicRow<T>) container.getWidget(i);
			currentRow.clearValidationError();
		}
	}

	public void refreshUI() {
		setOperationButton();
	}

}
