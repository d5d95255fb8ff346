/*
 * Chooses the input widget for the right-hand side of a rule criterion or of an EPG normalization
 * action, based on the operator or action and on the field's data type, and pre-fills it with a
 * stored value. getRHSWidgets wraps the result as an RHSValueWidget: it uses a value list for
 * multi-valued operators and otherwise delegates to getRHSWidget for a single widget.
 * getEPGRHSWidget handles actions and falls back to getEPGRHSWidgetForUpdate for plain type-based
 * editing. Text boxes go through buildValTextBox, which picks the ValueTextBox constructor from
 * whether a value and suggested values are present.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.data.timezone.TimezoneValueWidget;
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
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.BaseOperator;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.ParamType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;
import com.ericsson.cms.epgmgmt.client.model.enumeration.EPGNormalizationActionEnum;

import java.util.Collection;
import java.util.List;

public class RHSWidgetFactory {

    /**
     * treeObject must not be null, because its data type is read before any check. Only integer,
     * float and string fields can use the value list; for other types a multi-valued operator
     * still gets a single widget.
     */
    public static RHSValueWidget getRHSWidgets(IFieldTreeObject treeObject, BaseOperator operator, List<String> values){
        UIFieldDataType dataType = treeObject.getDataType();
        final boolean listableDataType = (dataType instanceof IntegerDataType || dataType instanceof FloatDataType || dataType instanceof StringDataType);
        if (operator == null){
            return handleNullOperator(values);
        }
        else if (operator.multiValued() && listableDataType){
            return new ValueList(treeObject, operator, values);
        }
        else{
            // Single-value widgets take only the first stored value and drop the rest; a null or
            // empty list leaves the widget blank.
            String value = null;
            if (values != null && !values.isEmpty()){
                value = values.get(0);
            }
            return new SimpleRHSValueWidget(getRHSWidget(treeObject, operator, value));
        }                       
    }
    
    /**
     * Without an operator the data type is not consulted: a plain string text box is returned,
     * filled with the first value if there is one.
     */
    private static RHSValueWidget handleNullOperator(List<String> values){
        if (values == null || values.isEmpty()){
            return new SimpleRHSValueWidget(new ValueTextBox(new StringValidator()));
        }
        return new SimpleRHSValueWidget(new ValueTextBox(new StringValidator(), values.get(0)));
    }
    
	/**
	 * Operator-specific checks run before the parameter type and data type checks, so a length
	 * operator on a date field, for example, still gets a numeric text box. Suggested values are
	 * offered only when both the operator and the field allow them.
	 */
	public static SingleValueWidget getRHSWidget(IFieldTreeObject treeObject,
			BaseOperator operator, String value) {
		// A missing field or operator falls back to an empty plain text box, and the given value
		// is not applied.
		if (treeObject == null || operator == null) {
			return new ValueTextBox(new StringValidator());
		}
		UIFieldDataType dataType = treeObject.getDataType();
		final boolean useOther = treeObject.supportsOther();
		Collection<UIValueOption> suggestedValues = null;
		if (operator.useSuggestedValues() && treeObject.supportsSuggestValues()) {
			suggestedValues = treeObject.getSuggestedValues();
		}
		if (operator.equals(BaseOperator.NUMINSTANCESEQUAL)
				|| operator.equals(BaseOperator.NUMINSTANCESGREATERTHAN)
				|| operator.equals(BaseOperator.NUMINSTANCESLESSTHAN)) {
			// Instance counts accept non-negative numbers up to Integer.MAX_VALUE.
			return buildValTextBox(new LongValidator(0L, Integer.MAX_VALUE),
					value, suggestedValues, useOther);
		} else if (operator.equals(BaseOperator.LENGTHEQUALS)
				|| operator.equals(BaseOperator.LENGTHGREATERTHAN)
				|| operator.equals(BaseOperator.LENGTHLESSTHAN)
				|| operator.equals(BaseOperator.TOTALLENGTHEQUALS)
				|| operator.equals(BaseOperator.TOTALLENGTHGREATERTHAN)
				|| operator.equals(BaseOperator.TOTALLENGTHLESSTHAN)) {
			return buildValTextBox(new LongValidator(0L, Integer.MAX_VALUE),
					value, suggestedValues, useOther);
		} else if (operator.equals(BaseOperator.TIMEEQUALS)
				|| operator.equals(BaseOperator.TIMEGREATERTHAN)
				|| operator.equals(BaseOperator.TIMELESSTHAN)) {
			return buildValTextBox(new TimeValidator(), value, suggestedValues,
					useOther);
		} else if (operator.equals(BaseOperator.GREATERTHANTODAY)
				|| operator.equals(BaseOperator.LESSTHANTODAY)) {
			// Unlike the count and length operators, these also accept negative numbers, down to
			// Integer.MIN_VALUE.
			return buildValTextBox(new LongValidator(Integer.MIN_VALUE,
					Integer.MAX_VALUE), value, suggestedValues, useOther);
		}else if (operator.getParamType().equals(ParamType.NONE)) {
			return new EmptyRHS();
		} else if (dataType == null) {
			return new EmptyRHS();
		} else if (dataType instanceof IntegerDataType) {
			return buildValTextBox(new LongValidator(0L, Integer.MAX_VALUE),
					value, suggestedValues, useOther);
		} else if (dataType instanceof StringDataType) {
			return buildValTextBox(new StringValidator(), value,
					suggestedValues, useOther);
		} else if (dataType instanceof BooleanDataType) {
			return buildBooleanBox(value);
		} else if (dataType instanceof FloatDataType) {
			return buildValTextBox(new FloatValidator(), value,
					suggestedValues, useOther);
		} else if (dataType instanceof DateDataType) {
			// Weekend checks on a date field get a timezone widget instead of a date box.
			if (operator==BaseOperator.ISWEEKEND || operator==BaseOperator.ISNOTWEEKEND){
				return new TimezoneValueWidget(value);
			}
			return buildDateBox(value);
		} else if (dataType instanceof TimeDataType) {
			return buildValTextBox(new TimeValidator(), value, suggestedValues,
					useOther);
		} else {
			// Any other data type falls back to an empty string text box, and the value is not
			// applied.
			return new ValueTextBox(new StringValidator());
		}
	}

	/**
	 * Null and empty values are treated alike, so the box is created without a preset value. When
	 * suggested values are present, they are passed with the useOther flag in both cases.
	 */
	private static SingleValueWidget buildValTextBox(IRulesValidator validator,
			String value, Collection<UIValueOption> suggestedValues,
			boolean useOther) {
		if (value == null || value.isEmpty()) {
			if (suggestedValues == null) {
				return new ValueTextBox(validator);
			} else {
				return new ValueTextBox(validator, suggestedValues, useOther);
			}
		} else if (suggestedValues == null) {
			return new ValueTextBox(validator, value);
		} else {
			return new ValueTextBox(validator, suggestedValues, useOther, value);
		}
	}

	private static SingleValueWidget buildDateBox(String value) {
		if (value == null || value.isEmpty()) {
			return new ValueDateBox();
		} else {
			return new ValueDateBox(value);
		}
	}

	private static SingleValueWidget buildBooleanBox(String value) {
		if (value == null || value.isEmpty()) {
			return new ValueBooleanBox();
		} else {
			return new ValueBooleanBox(value);
		}
	}
	
	/**
	 * action must not be null, since a switch on a null enum throws NullPointerException. Here
	 * suggested values depend only on the field, not on an operator. Actions the switch does not
	 * handle fall through to the type-based widget of getEPGRHSWidgetForUpdate.
	 */
	public static SingleValueWidget getEPGRHSWidget(IFieldTreeObject treeObject, EPGNormalizationActionEnum action, String value){
	    if (treeObject == null){
	        return new ValueTextBox(new StringValidator());
	    }
	    UIFieldDataType dataType = treeObject.getDataType();
	    final boolean useOther = treeObject.supportsOther();
	    Collection<UIValueOption> suggestedValues = null;
	    if (treeObject.supportsSuggestValues()) {
			suggestedValues = treeObject.getSuggestedValues();
		}
	    switch (action) {
        case DateAdd:
        case DateSub:
            // Date shifts ignore the field type and use a time picker.
            return new TimePickerValueWidget(value, false);
        case CopyTo:
            if (dataType instanceof StringDataType) {
                return new CopyToStringValueWidget(treeObject, value);
            }
            if (dataType instanceof DateDataType) {
                return new CopyToDateValueWidget(treeObject, value);                    
            }
            // Copying from a field that is neither string nor date uses the field-picker widget
            // with its overflow warning.
            return new NormalizationActionFieldValueWidget(treeObject, value);
        case Replace:
            return new ReplaceValueWidget(treeObject, value);
        case LTrim:
        case RTrim:
            // Trim counts are bounded by 1 and the field's max length; a field of max length 40,
            // for example, gives a validator bounded by 1 and 40.
            return buildValTextBox(new LongValidator(1L, treeObject.getFieldDefinition().getMaxLength()), value,
                    suggestedValues, useOther);
        case Prefix:
        case Append:
            // Prefix and append text is validated against the field's max length.
            return buildValTextBox(new StringValidator(treeObject.getFieldDefinition().getMaxLength()), value,
                    suggestedValues, useOther);
        case NumberAdd:
        case NumberSub:
            if (dataType instanceof IntegerDataType) {
                // Integer fields take numbers from 1 up to Long.MAX_VALUE, and every other type,
                // not only float, gets the float validator.
                return buildValTextBox(new LongValidator(1L, Long.MAX_VALUE), value, suggestedValues, useOther);
            }
            return buildValTextBox(new FloatValidator(), value, suggestedValues, useOther);
        case UseExpression:
            return new ExpressionValueWidget(treeObject);
        default:
            break;
        }
	    return getEPGRHSWidgetForUpdate(treeObject, value, dataType, useOther, suggestedValues);
	}
	
	/**
	 * Type-based editor for an action without a special widget. It differs from getRHSWidget's
	 * type branch in two ways: string fields are bounded by the field's max length, and date
	 * fields always get a date box. A null data type gives an empty right-hand side, and an
	 * unknown type gives a plain text box without the value.
	 */
	protected static SingleValueWidget getEPGRHSWidgetForUpdate(IFieldTreeObject treeObject, String value, UIFieldDataType dataType,
			final boolean useOther, Collection<UIValueOption> suggestedValues) {
		if (dataType == null) {
			return new EmptyRHS();
		} else if (dataType instanceof IntegerDataType) {
			return buildValTextBox(new LongValidator(0L, Integer.MAX_VALUE),
					value, suggestedValues, useOther);
		} else if (dataType instanceof StringDataType) {
			return buildValTextBox(new StringValidator(treeObject.getFieldDefinition().getMaxLength()), value,
					suggestedValues, useOther);
		} else if (dataType instanceof BooleanDataType) {
			return buildBooleanBox(value);
		} else if (dataType instanceof FloatDataType) {
			return buildValTextBox(new FloatValidator(), value,
					suggestedValues, useOther);
		} else if (dataType instanceof DateDataType) {
			return buildDateBox(value);
		} else if (dataType instanceof TimeDataType) {
			return buildValTextBox(new TimeValidator(), value, suggestedValues,
					useOther);
		}  
		return new ValueTextBox(new StringValidator());
	}
}
