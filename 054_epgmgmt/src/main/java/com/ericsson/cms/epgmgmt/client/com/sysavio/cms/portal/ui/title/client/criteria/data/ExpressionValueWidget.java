/*
 * Edits a list of expression rows, each a literal or a field reference, and joins them into one
 * SQL concatenation. The rows sit in an inner vertical panel, and each row carries its own remove
 * button. One shared add button is moved onto the last row whenever the rows change. The value is
 * exchanged as JSON text: setValue rebuilds the rows from a fields array, and getValue writes that
 * array back together with the joined sql.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.google.common.base.Joiner;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;

import java.util.LinkedList;
import java.util.List;

public class ExpressionValueWidget extends SingleValueWidget {
	private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
	private VerticalPanel container;
	private String tableName;
	private ClickHandler addHandler;
	/**
	 * Upper bound on rows: the add button is withheld once ten rows exist.
	 */
	private static final int MAX_FIELD = 10;
	private ButtonWidget addButton = ButtonFactory
			.createAddRowSmallImageButton(constants.addMoreFieldTip(),
					null);
	
	private int maxLength;

	public ExpressionValueWidget(IFieldTreeObject val) {
		VerticalPanel mainContainer = new VerticalPanel();
		container = new VerticalPanel();
		tableName = val.getFieldDefinition().getTableName();
		maxLength = val.getFieldDefinition().getMaxLength();
		createHandlers();
		// Starts with one empty row; addRow has to run before showAddButton, which places the
		// button on the last existing row.
		addRow();
		showAddButton();
		mainContainer.add(container);

		container.addStyleName("epg-rule-action-expressionrow");
		addButton.addClickHandler(addHandler);
		mainContainer.setCellHorizontalAlignment(addButton, HasHorizontalAlignment.ALIGN_LEFT);
		setWidget(mainContainer);
	}

	private void createHandlers() {
		addHandler = new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				addRow();
				showAddButton();
			}

		};
	}

	/**
	 * Creates a row with its own remove button and appends it. Only the first row's remove button
	 * visibility is updated, and it is shown only while more than one row exists.
	 */
	private ExpressionRow addRow() {
		final ButtonWidget removeButton = ButtonFactory
				.createDeleteRowSmallImageButton(
						constants.removeFieldTip(), null);
		final ExpressionRow row = new ExpressionRow(tableName, maxLength, removeButton);
		container.add(row);
		removeButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// After a removal, the first row's remove visibility and the add button's position
				// are recomputed for the new row count.
				container.remove(row);
				if (container.getWidgetCount() > 0) {
					((ExpressionRow) container.getWidget(0)).setRemovable(container
							.getWidgetCount() > 1);
				}
				showAddButton();
			}

		});
		if (container.getWidgetCount() > 0) {
			((ExpressionRow) container.getWidget(0)).setRemovable(container
					.getWidgetCount() > 1);
		}
		return row;
	}

	class RemovedButton extends ButtonWidget {
		ExpressionRow row;

		public ExpressionRow getRow() {
			return row;
		}

		public void setRow(ExpressionRow row) {
			this.row = row;
		}

	}

	@Override
	public boolean validate() {
		boolean validate = true;
		// Every row is validated even after a failure, so each invalid row shows its own error
		// state.
		for (int i = 0; i < container.getWidgetCount(); i++) {
			
			ExpressionRow row = (ExpressionRow) container.getWidget(i);
			if (!row.validate()) {
				validate = false;
			}
		}
		return validate;
	}

	@Override
	public void setValue(String val) {
		// Expects JSON object text; without a fields key the editor resets to a single empty row.
		JSONObject obj = (JSONObject) JSONParser.parseLenient(val);

		container.clear();
		if (obj.containsKey("fields")) {
			JSONArray array = (JSONArray) obj.get("fields");
			for (int index = 0; index < array.size(); index++) {
				addRow().setJSONValue((JSONObject) array.get(index));
			}
		}else{
			addRow();
		}
		showAddButton();
	}

	/**
	 * Puts the add button on the last row only, as long as fewer than MAX_FIELD rows exist.
	 */
	private void showAddButton() {
		int rowCount = container.getWidgetCount();
		if(rowCount==0)
			return;
		for (int i = 0; i < rowCount; i++) {
			((ExpressionRow) container.getWidget(i)).removeAddButton();
		}
		// With nine rows the last row gets the button; with ten rows no row does.
		if (MAX_FIELD > rowCount)
			((ExpressionRow) container.getWidget(rowCount - 1)).addAddButtton(addButton);

	}

	@Override
	public String getValue() {
		JSONObject obj = new JSONObject();
		JSONArray array = new JSONArray();
		obj.put("fields", array);
		List<String> sqls = new LinkedList<String>();
		for (int i = 0; i < container.getWidgetCount(); i++) {
			ExpressionRow row = (ExpressionRow) container.getWidget(i);
			JSONObject val = row.getJSONValue();
			// Rows whose JSON lacks an sql key are left out of both the fields array and the
			// joined expression. For example, rows with sql A and B give the sql "A || B".
			if (val.containsKey("sql"))
			{
				array.set(array.size(), val);
				sqls.add(((JSONString)val.get("sql")).stringValue());
			}
		}

		obj.put("sql", new JSONString(Joiner.on(" || ").join(sqls)));
		return obj.toString();
	}



}
