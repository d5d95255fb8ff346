package com.ericsson.cms.epgmgmt.client.widget;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Label;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.CaptionContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements a check box list. Instead of using CheckBox in List Box, this
 * widget using a FlexTable to implement this function.
 * 
 * 
 */

public class CheckBoxList<T> extends CaptionContainer {
    
    /** The epg-caption-panel style. */
	private static final String STYLE = "epg-caption-panel";

	/** The cell body style. */
	private static final String CELL_BODY_STYLE = "epg-checkbox-list";

	/** The flex table contains the check boxes. */
	private FlexTable table;

	/** The real data for the check box list. */
	private List<T> data = new ArrayList<T>();

	/**
	 * Constructor.
	 */
	public CheckBoxList() {
		this.table = new FlexTable();
		add(table);
		setStylePrimaryName(STYLE);
	}

	/**
	 * Clear the check box list.
	 */
	@Override
	public void clear() {

		// data and the table rows must be cleared together, or row indices would point at stale
		// values.
		data.clear();
		this.table.removeAllRows();
	}

	/**
	 * Add a row to the end. The row displays value to the user; value is kept
	 * internally.
	 * 
	 * @param name
	 *            check box name.
	 * @param value
	 *            real value for the row
	 * @param isSelected
	 *            initial status whether to select this row.
	 * @return the index of the new inserted item.
	 */
	public int addItem(String name, T value, boolean isSelected) {
		// Rows are always appended, so the row index equals the position in data. getSelectedValue
		// relies on this pairing.
		int row = this.table.insertRow(table.getRowCount());
		// keep the real data to be returned if selected.
		data.add(value);

		table.getRowFormatter().addStyleName(row, CELL_BODY_STYLE);

		CheckBoxWidget check = new CheckBoxWidget();
		check.setValue(isSelected);
		table.setWidget(row, 0, check);

		Label label = new Label(name);
		table.setWidget(row, 1, label);

		return row;
	}

	/**
	 * Select or deselect item in list.
	 * 
	 * @param row
	 *            the row number
	 * @param isSelected
	 *            whether to select
	 */
	public void selectItem(int row, boolean isSelected) {
		// Column 0 always holds the check box. A row outside the table makes getWidget fail.
		CheckBoxWidget check = (CheckBoxWidget) table.getWidget(row, 0);
		check.setValue(isSelected);
	}

	/**
	 * Get the selected values.
	 * 
	 * @return the rows which are selected.
	 */
	public List<T> getSelectedValue() {
		List<T> selected = new ArrayList<T>();
		for (int i = 0; i < table.getRowCount(); i++) {
			CheckBoxWidget check = (CheckBoxWidget) table.getWidget(i, 0);
			// Row i maps to data.get(i) because addItem appends to both in step.
			if (check.getValue())
				selected.add(data.get(i));
		}
		return selected;
	}

	/**
	 * Helper to set the click handler.
	 * 
	 * @param clickHandler
	 *            the click handler
	 */
	public void setClickHandler(ClickHandler clickHandler) {
		// Only rows that already exist get the handler. Rows added later must be given it
		// separately.
		for (int i = 0; i < table.getRowCount(); i++)
			((CheckBoxWidget) table.getWidget(i, 0)).addClickHandler(clickHandler);
	}
}
