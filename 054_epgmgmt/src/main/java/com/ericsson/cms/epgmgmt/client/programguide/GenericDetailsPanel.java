/*
 * Shows a program guide item's generic entries as a scrollable dynamic table, with a message area
 * above it. The constructor builds the widgets, loads the entries in sorted order and starts
 * read-only. enableUpdate only opens the rows for editing when the panel was created editable.
 * isChanged compares the table's current models with the original list. New rows get the panel's
 * provider id and id, and the asset "Title".
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.model.UIGeneric;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.table.DynamicDataTable;
import com.ericsson.cms.epgmgmt.client.widget.table.DynamicRow;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;

import java.util.Collections;
import java.util.List;

public class GenericDetailsPanel extends Composite implements IProgramGuideDetailsTab {
	private final MessageArea messageArea = new MessageArea();
	private static final int MAX_ITEMS = 100;
	private static final String ASSET = "Title";

	private List<UIGeneric> generics;

	private String providerId;
	private String id;

	/**
	 * Caps enableUpdate: when this is false, rows never become editable.
	 */
	boolean editable;

	ScrollPanel scrollPanel = new ScrollPanel();
	VerticalPanel dataPanel = new VerticalPanel();

	VerticalPanel mainPanel = new VerticalPanel();

	GenericDataTable dataTable;

	public GenericDetailsPanel(List<UIGeneric> generics, String providerId, String id,
			boolean editable) {
		this.generics = generics;
		this.editable = editable;
		this.providerId = providerId;
		this.id = id;

		addMessageArea(mainPanel);
		dataTable = new GenericDataTable(dataPanel);
		mainPanel.add(dataPanel);
		scrollPanel.add(mainPanel);
		scrollPanel.addStyleName("epg-pg-detail-tab-scroll-panel");
		initWidget(scrollPanel);
		initDataTable();
		enableUpdate(false);
	}

	private void addMessageArea(VerticalPanel dataPanel) {
		messageArea.reset();
		messageArea.addStyleName("epg-pg-detail-message-area");
		dataPanel.add(messageArea);
	}

	private void initDataTable() {
		dataTable.setTitleRow(new UIGenericTitlePanel());
		// At least 100 rows are allowed, or more if the list is longer. Example: 40 items give
		// 100; 150 items give 150; a null list gives 100.
		int maxItems = (generics == null) ? MAX_ITEMS : (generics.size()) <= MAX_ITEMS ? MAX_ITEMS
				: generics.size();
		dataTable.setMaximiumItems(maxItems);

		// Collections.sort orders the caller's list in place, so the original list held in
		// generics is also sorted when isChanged compares it.
		Collections.sort(generics);
		dataTable.init(generics);
	}

	@Override
	public boolean validate() {
		List<String> errorMsg = dataTable.validate();
		// The error messages become HTML; an empty string means the table passed. The area is
		// reset first so errors from an earlier run do not stay.
		String err = WidgetUtils.getValidationErrorHTML(errorMsg);

		messageArea.reset();

		if (!err.isEmpty()) {
			showErrorMessage(err);
			return false;
		}

		return true;
	}

	private void showErrorMessage(String err) {
		messageArea.setErrorHTML(err);
	}

	@Override
	public void resetMessageArea() {
		messageArea.reset();
	}

	@Override
	public boolean isChanged() {
		// Lists are compared element by element with UIGeneric.equals; a difference in size or
		// order already counts as a change.
		if (!generics.equals(getUpdatedModel())) {
			return true;
		}

		return isValueChanged(getUpdatedModel());
	}

	private boolean isValueChanged(List<UIGeneric> updatedGenerics) {
		// Checks every pair of items: items that are equal yet hold different values still count
		// as changed. The updated item's value must not be null.
		for (UIGeneric uug : updatedGenerics) {
			for (UIGeneric oug : generics) {
				if (uug.equals(oug)) {
					if (!uug.getValue().equals(oug.getValue())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public List<UIGeneric> getUpdatedModel() {
		return dataTable.getModels();
	}

	@Override
	public void enableUpdate(boolean isInUpdateStatus) {

		// Example: asking for update on a panel that is not editable gives false, so the table
		// stays read-only.
		boolean isEnabled = (isInUpdateStatus && editable) ? true : false;
		dataTable.setReadOnly(!isEnabled);
		dataTable.refreshUI();

		dataTable.enableUpdate(isEnabled);

	}

	/**
	 * Table whose rows are UIGenericDataPanel instances built from UIGeneric models.
	 */
	class GenericDataTable extends DynamicDataTable<UIGeneric> {

		public GenericDataTable(VerticalPanel container) {
			super(container);
			container.setStyleName("epg-pg-detail-s-datatable");
			container.setSpacing(5);
			setReadOnly(true);
			setApplyedtableStyle(false);
			// Zero minimum rows, so an empty list shows an empty table.
			setMinimiumItems(0);
		}

		@Override
		protected DynamicRow<UIGeneric> createRow(UIGeneric model) {
			return new UIGenericDataPanel(model);
		}

		@Override
		protected UIGeneric createModel() {
			UIGeneric gen = new UIGeneric();
			gen.setProviderId(providerId);
			gen.setId(id);
			gen.setAsset(ASSET);
			return gen;
		}

		@Override
		protected String duplicatedItemTip(int recordCount) {
			return "There are " + recordCount + " items duplicated, please check.";
		}

		public void enableUpdate(boolean b) {
			// The cast holds because createRow only returns UIGenericDataPanel rows.
			List<DynamicRow<UIGeneric>> allDataRows = super.getAllDataRows();
			for (DynamicRow<UIGeneric> row : allDataRows) {
				((UIGenericDataPanel) row).enableUpdate(b);
			}

		}
	}
}
