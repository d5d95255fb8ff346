/*
 * One row of an expression editor, where a pair of radio buttons chooses between a literal text
 * value and a field reference. Changing the radio choice discards the current editor and builds a
 * fresh one in column 2: either a length-limited text box or a field expression node for the row's
 * table. The row serialises to JSON through getJSONValue and is restored by setJSONValue. The
 * owning widget supplies the remove button and places or withdraws the add button in column 4.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.validate.StringValidator;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.rules.extend.RadioButtonWidget;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;

public class ExpressionRow extends Composite {
	/**
	 * The single table row uses these columns: 0 for the field radio, 1 for the value radio, 2 for
	 * the value editor, 3 for the remove button and 4 for the add button.
	 */
	private static final int COL_REMOVE_BTN = 3;
	private static final int ROW_FIRST = 0;
	private static final int COL_ADD_BTN = 4;
	private static final String VALUE_TYPE = "V";
	private FlexTable container;
	private RadioButtonWidget valueRadio;
	private RadioButtonWidget fieldRadio;
	private int maxLength;
	private SingleValueWidget singleValueWidget;
	private String tableName;
	private ButtonWidget removeButton;
	/**
	 * Counter shared by all rows. Each row takes the next number for its radio group name, so each
	 * row's two buttons form their own group and a selection in one row never clears another.
	 */
	private static int radioGroupIndex = 1;

	private final EPGComponentConstantsWrapper CONSTANTS = new EPGComponentConstantsWrapper();

	public ExpressionRow(String tableName, int maxLength,
			ButtonWidget removeButton) {
		super();
		this.maxLength = maxLength;
		this.tableName = tableName;
		this.removeButton = removeButton;
		container = new FlexTable();
		valueRadio = new RadioButtonWidget("ExpressionGroup_" + radioGroupIndex, CONSTANTS.expressionByValue());
		fieldRadio = new RadioButtonWidget("ExpressionGroup_" + radioGroupIndex, CONSTANTS.expressionByField());
		radioGroupIndex++;
		container.addStyleName("expression_row_flextable");

		container.setWidget(ROW_FIRST, 0, fieldRadio);
		container.setWidget(ROW_FIRST, 1, valueRadio);
		container.setWidget(ROW_FIRST, COL_REMOVE_BTN, removeButton);

		container.getRowFormatter().setVerticalAlign(ROW_FIRST,
				HasVerticalAlignment.ALIGN_MIDDLE);
		container.getCellFormatter().addStyleName(ROW_FIRST, 0,
		 "expression_row_field_radio");
		 container.getCellFormatter().addStyleName(ROW_FIRST, 1,
		 "expression_row_value_radio");
		container.getCellFormatter().addStyleName(ROW_FIRST, 2,
		 "expression_row_value");
		container.getCellFormatter().setWidth(ROW_FIRST, COL_REMOVE_BTN, "22px");
		container.getCellFormatter().setWidth(ROW_FIRST, COL_ADD_BTN, "22px");
		initWidget(container);
		bindRadioEvent();
		initDefaultChoice();
	}

	private void initDefaultChoice() {
		valueRadio.setValue(true);
		// Literal value is the default choice, and the editor is built here directly instead of
		// waiting for a change event.
		recreateValueBox();
	}

	private void bindRadioEvent() {
		ValueChangeHandler<Boolean> handler = new ValueChangeHandler<Boolean>() {

			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				recreateValueBox();
			}
		};
		valueRadio.addValueChangeHandler(handler);
		fieldRadio.addValueChangeHandler(handler);
	}

	public void removeAddButton() {
		container.setWidget(ROW_FIRST, COL_ADD_BTN, null);
	}

	public void addAddButtton(ButtonWidget addButton) {
		container.setWidget(ROW_FIRST, COL_ADD_BTN, addButton);
	}

	private void recreateValueBox() {
		valueRadio.clearErrorState();
		fieldRadio.clearErrorState();
		// Removing the old editor drops whatever the user typed; the new editor starts empty.
		if (singleValueWidget != null)
			container.remove(singleValueWidget);
		if (valueRadio.getValue()) {
			singleValueWidget = new ValueTextBox(new StringValidator(maxLength));
			singleValueWidget.addStyleName("epg-rule-predicat-value-box");
		} else {
			singleValueWidget = new FieldExpressionNode(tableName);
		}
		singleValueWidget.addStyleName("epg-rule-action-expressionrow-valuecontainer");
		container.setWidget(ROW_FIRST, 2, singleValueWidget);
	}

	public JSONObject getJSONValue() {
		JSONObject obj = new JSONObject();
		if (singleValueWidget == null)
			return obj;
		// A field editor produces its own JSON; a literal row produces value, type V and sql keys.
		if (singleValueWidget instanceof FieldExpressionNode) {
			FieldExpressionNode widget = (FieldExpressionNode) singleValueWidget;
			return widget.getJSONValue();
		} else {
			// Example: typing O'Brien stores the value O'Brien and passes O''Brien to
			// StringUtils.quote for the sql key.
			obj.put("value", new JSONString(singleValueWidget.getValue()));
			obj.put("type", new JSONString(VALUE_TYPE));

			// single quotes are doubled for the SQL string literal
			obj.put("sql", new JSONString(StringUtils.quote(singleValueWidget
					.getValue().replaceAll("'", "''"))));
			return obj;
		}
		
	}

	/**
	 * Fails and highlights both radios when neither is checked; otherwise the editor's own
	 * validation decides the result.
	 */
	public boolean validate() {
		if (!valueRadio.getValue() && !fieldRadio.getValue()) {
			valueRadio.setErrorState();
			fieldRadio.setErrorState();
			return false;
		} else {
			valueRadio.clearErrorState();
			fieldRadio.clearErrorState();
		}
		if (singleValueWidget == null)
			return false;
		boolean validate = singleValueWidget.validate();
		return validate;
	}

	public void setJSONValue(JSONObject jsonVal) {
		// Requires a type key holding a JSON string; type V selects literal mode and any other
		// type selects field mode.
		String type = ((JSONString) jsonVal.get("type")).stringValue();
		valueRadio.setValue(VALUE_TYPE.equals(type) ? true : false,false);
		fieldRadio.setValue(VALUE_TYPE.equals(type) ? false : true,false);
		// The editor is rebuilt explicitly after the radios are set and is filled only afterwards,
		// because rebuilding clears it; a literal row without a value key stays empty.
		recreateValueBox();
		if (valueRadio.getValue()) {
			if (jsonVal.containsKey("value"))
				singleValueWidget.setValue(((JSONString) jsonVal.get("value"))
						.stringValue());
		} else {
			((FieldExpressionNode) singleValueWidget).setJSONValue(jsonVal);
		}
	}

	public void setRemovable(boolean b) {
		// Only shows or hides the remove button; the row itself stays in place.
		removeButton.setVisible(b);
	}
}
