/*
 * Builds the right-hand-side editor for a search criterion from the selected field and operator.
 * getRHSWidgets handles a whole value list: it either returns a multi-value ValueList or wraps the
 * single editor that getRHSWidget returns. getRHSWidget chooses a validator first by operator
 * family and then by the field's data type. It then hands construction to buildValTextBox,
 * buildDateBox and BuildBooleanBox, each of which picks the constructor that matches whether a
 * prefilled value or suggested options exist. getEPGRHSWidget applies the same data-type dispatch
 * without any operator.
 */
package com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.data;

import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.data.validate.FloatValidator;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.data.validate.IRulesValidator;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.data.validate.LongValidator;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.data.validate.StringValidator;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.data.validate.TimeValidator;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.datatype.BooleanDataType;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.datatype.DateDataType;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.datatype.FloatDataType;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.datatype.IntegerDataType;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.datatype.TimeDataType;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.search.BaseOperator;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.search.ParamType;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.Collection;
import java.util.List;

public class RHSWidgetFactory {

	/**
	 * Requires a non-null treeObject, because its data type is read before any check. values may
	 * be null on the other paths, but not when operator is null, since handleNullOperator reads
	 * its size.
	 */
	public static RHSValueWidget getRHSWidgets(IFieldTreeObject treeObject, BaseOperator operator, List<String> values) {
		UIFieldDataType dataType = treeObject.getDataType();
		// Only integer, float and string fields get a list editor; a multi-valued operator on a
		// date field, for example, falls through to a single editor.
		boolean listableDataType = dataType instanceof IntegerDataType || dataType instanceof FloatDataType || dataType instanceof StringDataType; 
        if (operator == null) {
            return handleNullOperator(values);
        } else if (operator.multiValued() && listableDataType) {
            return new ValueList(treeObject, operator, values);
        } else {    // Just one Value Box Child
        	// A single editor keeps only the first value; a null or empty list gives null, which
        	// the builders treat as no prefilled value.
        	String value = null;
        	if ((values != null) && (values.size() > 0)) {
        		value = values.get(0);
        	}
            return new SimpleRHSValueWidget(getRHSWidget(treeObject, operator, value));
        } 
	}

	/**
	 * With no operator the field type is not consulted: the editor is always a string text box,
	 * prefilled with the first value when there is one.
	 */
	private static RHSValueWidget handleNullOperator(List<String> values) {
		RHSValueWidget rv;
        if (values.size() == 0) {
            rv = new SimpleRHSValueWidget(new ValueTextBox(new StringValidator()));
        } else {
            rv = new SimpleRHSValueWidget(new ValueTextBox(new StringValidator(), values.get(0)));
        }
        return rv;
	}

    public static SingleValueWidget getRHSWidget(IFieldTreeObject treeObject, BaseOperator operator, String value) {
        UIFieldDataType dataType = (treeObject != null) ? treeObject.getDataType() : null;
        
        if ((treeObject == null) || (operator == null)) { // left hand side undetermined - requires additional critera parsing in the editor.
            return new ValueTextBox(new StringValidator());
        }
        
        boolean useOther = treeObject.supportsOther();
        // Suggestions are offered only when both the operator and the field allow them; null tells
        // the builders to make a free text box.
        Collection<UIValueOption> suggestedValues = null;
        if (operator.useSuggestedValues() && treeObject.supportsSuggestValues()) {
            suggestedValues = treeObject.getSuggestedValues();
        }
        
        // Operator families are checked before the data type and before the parameter type, so
        // these operators always get a text box whatever the field's type; counts must lie between
        // 0 and Integer.MAX_VALUE.
        if (operator.equals(BaseOperator.NUMINSTANCESEQUAL) || operator.equals(BaseOperator.NUMINSTANCESGREATERTHAN) || operator.equals(BaseOperator.NUMINSTANCESLESSTHAN)) {
            return buildValTextBox(new LongValidator(0l, (long) Integer.MAX_VALUE), value, suggestedValues, useOther); 
        } else if (operator.equals(BaseOperator.LENGTHEQUALS) || operator.equals(BaseOperator.LENGTHGREATERTHAN) || operator.equals(BaseOperator.LENGTHLESSTHAN)
                || operator.equals(BaseOperator.TOTALLENGTHEQUALS) || operator.equals(BaseOperator.TOTALLENGTHGREATERTHAN) || operator.equals(BaseOperator.TOTALLENGTHLESSTHAN)) { // non-negative ints
            return buildValTextBox(new LongValidator(0l, Integer.MAX_VALUE), value, suggestedValues, useOther); 
        } else if (operator.equals(BaseOperator.TIMEEQUALS) || operator.equals(BaseOperator.TIMEGREATERTHAN) || operator.equals(BaseOperator.TIMELESSTHAN)) { 
            // Time comparisons use the time validator even when the field is not a time field.
            return buildValTextBox(new TimeValidator(), value, suggestedValues, useOther); 
        } else if (operator.equals(BaseOperator.GREATERTHANTODAY) || operator.equals(BaseOperator.LESSTHANTODAY)) { 
            // These accept any int, negative values included, because the bounds span
            // Integer.MIN_VALUE to Integer.MAX_VALUE.
            return buildValTextBox(new LongValidator((long) Integer.MIN_VALUE, (long) Integer.MAX_VALUE), value, suggestedValues, useOther); 
        } else {
            ParamType parmType = operator.getParamType();
            // Operators that take no parameter get an editor that always validates.
            if (parmType.equals(ParamType.NONE)) {
                return new EmptyRHS();
            }
                        
            if (dataType == null) {
                return new EmptyRHS();
            } else if (dataType instanceof IntegerDataType) {
                return buildValTextBox(new LongValidator(), value, suggestedValues, useOther); 
            } else if (dataType instanceof StringDataType) {
                return buildValTextBox(new StringValidator(), value, suggestedValues, useOther); 
            } else if (dataType instanceof BooleanDataType) {
                // Boolean and date editors ignore suggested values and the other option.
                return BuildBooleanBox(value);
            } else if (dataType instanceof FloatDataType) {
                return buildValTextBox(new FloatValidator(), value, suggestedValues, useOther); 
            } else if (dataType instanceof DateDataType) {
                return  buildDateBox(value);
            } else if (dataType instanceof TimeDataType) {
                return buildValTextBox(new TimeValidator(), value, suggestedValues, useOther); 
            } else {
                // Unrecognized data types get a bare string box, and the incoming value and any
                // suggestions are dropped.
                return new ValueTextBox(new StringValidator());
            } 
        }
    }

    private static SingleValueWidget buildValTextBox(IRulesValidator validator, String value,
            Collection<UIValueOption> suggestedValues, boolean useOther) {
        // && binds tighter than ||, so the outer test reads: a non-empty value, or a non-null
        // suggestion collection. For example, value "" with suggestions passes the outer test,
        // fails the inner one and returns a box with suggestions but no value. Value "5" with no
        // suggestions returns a box prefilled with "5". useOther is passed on only when
        // suggestions exist.
        if ((value != null) && !value.isEmpty() || (suggestedValues != null)) {
            if (value != null && !value.isEmpty()) {
                if (suggestedValues == null) {
                    return new ValueTextBox(validator, value);
                } else {
                    return new ValueTextBox(validator, suggestedValues, useOther, value);
                }	
            }
            return new ValueTextBox(validator, suggestedValues, useOther);
        } else {
            return new ValueTextBox(validator);
        }
	}

	private static SingleValueWidget buildDateBox(String value) {
		// Null and empty both give an empty box; passing null to ValueDateBox(String) would fail
		// at its isEmpty call.
		if (value != null && !value.isEmpty()) {
            return new ValueDateBox(value);
        } else {
            return new ValueDateBox();
        }
	}

	private static SingleValueWidget BuildBooleanBox(String value) {
		if (value != null && !value.isEmpty()) {
            return new ValueBooleanBox(value);
        } else {
            return new ValueBooleanBox();
        }
	}

    /**
     * Same data-type dispatch as the last branch of getRHSWidget, but with no operator.
     * Suggestions depend only on the field, and there is no no-parameter case, so only a null data
     * type yields EmptyRHS.
     */
    public static SingleValueWidget getEPGRHSWidget(IFieldTreeObject treeObject, String value) {
    	if (treeObject == null) {
            return new ValueTextBox(new StringValidator());
        }

    	UIFieldDataType dataType = treeObject.getDataType();
        boolean useOther = treeObject.supportsOther();
        
        Collection<UIValueOption> suggestedValues = null;
        if (treeObject.supportsSuggestValues()) {
            suggestedValues = treeObject.getSuggestedValues();
        }
        if (dataType == null) {
            return new EmptyRHS();
        } else if (dataType instanceof IntegerDataType) {
            return buildValTextBox(new LongValidator(), value, suggestedValues, useOther); 
        } else if (dataType instanceof StringDataType) {
            return buildValTextBox(new StringValidator(), value, suggestedValues, useOther); 
        } else if (dataType instanceof BooleanDataType) {
            return BuildBooleanBox(value);
        } else if (dataType instanceof FloatDataType) {
            return buildValTextBox(new FloatValidator(), value, suggestedValues, useOther); 
        } else if (dataType instanceof DateDataType) {
            return buildDateBox(value);
        } else if (dataType instanceof TimeDataType) {
            return buildValTextBox(new TimeValidator(), value, suggestedValues, useOther); 
        } else {
            return new ValueTextBox(new StringValidator());
        } 
    }
}
