/*
 * Picks and builds the right-hand-side value widget for a rule action from the selected field's
 * data type. The public method uses the field type's name as a key into the action's value type
 * map, then dispatches on the mapped type to one of three private builders. It passes along the
 * prefilled value and, when allowed, the field's suggested values. Text-like types share one text
 * box builder that differs only by validator, while date and boolean types get their own boxes.
 */
package com.ericsson.cms.epgmgmt.client.rules.extend;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.EmptyRHS;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.SingleValueWidget;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.ValueBooleanBox;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.ValueDateBox;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.ValueTextBox;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.validate.FloatValidator;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.validate.IRulesValidator;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.validate.LongValidator;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.validate.StringValidator;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.validate.TimeValidator;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.BooleanDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.DateDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.FloatDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.IntegerDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.TimeDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.Collection;

public class EPGRulesActionValueFactory {

	/**
	 * The field's own type only selects a key, and the widget follows the type the action maps
	 * that key to, so the same field can yield different widgets under different actions. A
	 * missing field or action falls back to an unprefilled string text box.
	 */
	public static SingleValueWidget getRHSWidget(IFieldTreeObject treeObject, EPGUIAction action, String value) {
		if (treeObject == null || action == null) {
			return new ValueTextBox(new StringValidator());
		}
		//Get the value data type.
		
		UIFieldDataType dt = treeObject.getDataType();
		
		// We are using a complex attribute - Handle accordingly.
		String refDT = null;
		if (dt != null) {
			refDT = dt.getName();
		} else {
			// A field with no data type is looked up under the fixed key complex.
			refDT = "complex";
		}
		// A key absent from the map leaves dt null, which yields an EmptyRHS below.
		dt = (UIFieldDataType) action.getValueTypeMap().get(refDT);
		
		Collection<UIValueOption> suggestedValues = null;
		// Suggested values are fetched only when both the action and the field allow them;
		// otherwise the null value tells the text box builder to make a box without suggestions.
		if (action.useSuggestedValues() && treeObject.supportsSuggestValues()) {
			suggestedValues = treeObject.getSuggestedValues();
		}
		//Create widget depending on type.
		//Time is handled by a normal TextBox - use Validator based on content.
		if (dt == null) {
			return new EmptyRHS();
		} else if (dt instanceof IntegerDataType) {
			return buildValTextBox(new LongValidator(), value, suggestedValues);
		} else if (dt instanceof StringDataType) {
			return buildValTextBox(new StringValidator(), value, suggestedValues);
		} else if (dt instanceof BooleanDataType) {
			return buildBooleanBox(value);
		} else if (dt instanceof FloatDataType) {
			return buildValTextBox(new FloatValidator(), value, suggestedValues);
		} else if (dt instanceof DateDataType) {
			return buildDateBox(value);
		} else if (dt instanceof TimeDataType) {
			return buildValTextBox(new TimeValidator(), value, suggestedValues);
		} else {
			// Any other mapped type gets an unprefilled string text box, and the value passed in
			// is dropped.
			return new ValueTextBox(new StringValidator());
		}
	}
	
	private static SingleValueWidget buildValTextBox(IRulesValidator validator,
			String val, Collection<UIValueOption> suggestedValues) {
		SingleValueWidget widget;
		// Null and empty values are treated alike. For example, val "" with suggestions picks the
		// suggestion constructor without a value, while val "5" with no suggestions picks the
		// value-only constructor.
		if ((val == null || val.isEmpty()) && suggestedValues == null) {
			widget = new ValueTextBox(validator);
		} else if (val == null || val.isEmpty()) {
			widget = new ValueTextBox(validator, suggestedValues, false);
		} else if (suggestedValues == null) {
			widget = new ValueTextBox(validator, val);
		} else {
			widget = new ValueTextBox(validator, suggestedValues, false, val);
		}
		return widget;
	}

	private static SingleValueWidget buildDateBox(String val) {
		// An empty string, like null, gives an unprefilled date box.
		if (val == null || val.isEmpty()) {
			return new ValueDateBox();
		}
		return new ValueDateBox(val);
	}
	
	private static SingleValueWidget buildBooleanBox(String val) {
		if (val == null || val.isEmpty()) {
			return new ValueBooleanBox();
		}
		return new ValueBooleanBox(val);
	}
}
