/*
 * Lets the user pick a field of a given table and, for string, date or time fields, a format for
 * it. It then turns that choice into a JSON description that includes an SQL expression over the
 * field's column. Picking a field, through either the picker's selection event or setFieldValue,
 * rebuilds the format sub-widget. The value methods read and write through that sub-widget, so a
 * value can only be applied after a field has been set.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.DateDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.TimeDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.ericsson.cms.epgmgmt.client.rules.extend.EPGNormalizationActionField;
import com.google.common.base.Strings;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;

public class FieldExpressionNode extends ComplicatedValueWidget {

	/**
	 * JSON keys written by getJSONValue; setJSONValue reads back only the field id and the value,
	 * so the SQL, type and column entries are output only.
	 */
	public static final String KEY_VALUE = "value";
	public static final String KEY_SQL = "sql";
	public static final String KEY_TYPE = "type";
	public static final String KEY_COLUMN_NAME = "columnName";
	public static final String KEY_FIELD_ID = "fieldId";
	private EPGNormalizationActionField field;
	private HorizontalPanel container;
	/**
	 * Format sub-widget for the selected field; null when no field is selected or the field's type
	 * has no format, and in that case getValue returns an empty string and setValue does nothing.
	 */
	private SingleValueWidget fieldFormatWidget = null;

	public FieldExpressionNode(String tableName) {
		container = new HorizontalPanel();
		container.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		field = new EPGNormalizationActionField(tableName, null, true);
		container.add(field);
		field.addSelectionHandler(new SelectionHandler<IFieldTreeObject>() {

			@Override
			public void onSelection(SelectionEvent<IFieldTreeObject> event) {
				recreateValueBox(event.getSelectedItem());
			}

		});
		setWidget(container);
	}

	/**
	 * Removes any previous format widget before adding a new one, so the panel holds at most the
	 * picker plus one format widget and the old widget's value is lost. String fields get a
	 * substring widget bounded by the field's max length, date and time fields get a date pattern
	 * widget, and all other types get none.
	 */
	private void recreateValueBox(IFieldTreeObject val) {
		if (fieldFormatWidget != null) {
			container.remove(fieldFormatWidget);
			fieldFormatWidget = null;
		}
		if (val == null) {
			return;
		}
		UIFieldDataType dataType = val.getDataType();
		if (dataType instanceof StringDataType) {
			fieldFormatWidget = new SubstringWidget(val.getFieldDefinition()
					.getMaxLength());

		} else if (dataType instanceof DateDataType
				|| dataType instanceof TimeDataType) {
			fieldFormatWidget = new DatePatternWidget();
		}
		if (fieldFormatWidget != null) {
			container.add(fieldFormatWidget);
		}

	}

	@Override
	public boolean validate() {
		// A field must be chosen; otherwise the picker is marked in error and the format widget is
		// not checked.
		if (field.getSelectedField() == null) {
			field.setErrorState();
			return false;
		}else {
			field.clearErrorState();
		}
		if (fieldFormatWidget != null) {
			return fieldFormatWidget.validate();
		}
		return true;
	}

	@Override
	public void setValue(String value) {
		if (fieldFormatWidget != null) {
			fieldFormatWidget.setValue(value);
		}
	}

	@Override
	public String getValue() {
		return fieldFormatWidget == null ? "" : fieldFormatWidget.getValue();
	}

	/**
	 * Precondition: a field is selected, as getJSONValue ensures. For string fields a value of
	 * "2;5" becomes substring(col,2,5), "2;" becomes substring(col,2) and an empty value gives the
	 * bare column. Date and time fields are formatted with the pattern in English and GMT, and
	 * other types are cast to VARCHAR.
	 */
	private String getSqlValue() {
		IFieldTreeObject val = field.getSelectedField();
		String value = getValue();
		String columnName = val.getFieldDefinition().getColumnName();
		String result;
		if (val.getDataType() instanceof StringDataType) {
			if (value.isEmpty()) {
				result = columnName;
			} else if (value.endsWith(";")) {
				result = "substring(" + columnName + ","
						+ value.substring(0, value.length() - 1) + ")";
			} else {
				result = "substring(" + columnName + ","
						+ value.replace(';', ',')
						+ ")";
			}

		} else if (val.getDataType() instanceof DateDataType
				|| val.getDataType() instanceof TimeDataType) {
			result = "FORMATDATETIME(" + columnName + ", '" + value
					+ "','en', 'GMT')";
		} else {
			result = "cast(" + columnName + " AS VARCHAR)";
		}
		// prevent null value return
		return "nvl(" + result + ", '')";
	}

	public JSONObject getJSONValue() {
		JSONObject obj = new JSONObject();
		IFieldTreeObject val = field.getSelectedField();
		// With no field selected the JSON object comes back empty, which also keeps getSqlValue
		// from running without a selection.
		if (val == null) {
			return obj;
		}
		String columnName = val.getFieldDefinition().getColumnName();
		obj.put(KEY_FIELD_ID, new JSONString(val.getField()));
		obj.put(KEY_COLUMN_NAME, new JSONString(columnName));
		obj.put(KEY_TYPE, new JSONString(val.getDataType().getName()));
		obj.put(KEY_SQL, new JSONString(getSqlValue()));
		obj.put(KEY_VALUE, new JSONString(getValue()));
		return obj;
	}

	public void setJSONValue(JSONObject jsonVal) {
		// The field id entry is required. The field must be restored before the value, because
		// restoring it creates the format widget and setValue is ignored while none exists.
		String fileId = ((JSONString) jsonVal.get(KEY_FIELD_ID)).stringValue();
		setFieldValue(fileId);
		if (jsonVal.containsKey(KEY_VALUE)) {
			String value = ((JSONString) jsonVal.get(KEY_VALUE)).stringValue();
			setValue(value);
		}
	}

	@Override
	public void setFieldValue(String fieldId) {
		// A null or empty id leaves the current selection and format widget unchanged. Rebuilding
		// after setFieldItem makes the format widget match the restored field and discards any
		// value it held.
		if (!Strings.isNullOrEmpty(fieldId)) {
			field.setFieldItem("EPG", fieldId, "", UIFieldType.EPG);
			recreateValueBox(field.getSelectedField());
		}
	}

	@Override
	public String getFieldValue() {
		// Returns an empty string, not null, when no field is selected.
		return field.getSelectedField() == null ? "" : field.getSelectedField().getField();
	}
}
