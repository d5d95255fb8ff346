/*
 * Chooses the value editor for a normalization action from the field's data type. The action's
 * value-type map turns the field's type name into the type of value to enter, and that type picks
 * a text, boolean or date box, or an empty placeholder. Text boxes get the validator for that type
 * and, when both the action and the field allow it, the field's suggested values. A non-empty
 * existing value is pre-filled.
 */
package com.ericsson.cms.epgmgmt.client.rules.extend;

import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.data.EmptyRHS;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.data.SingleValueWidget;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.data.ValueBooleanBox;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.data.ValueDateBox;
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.criteria.data.ValueTextBox;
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
import com.ericsson.cms.epgmgmt.client.com.tandbergtv.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.Collection;

public class EPGRulesActionValueFactory {
	

	public static SingleValueWidget getRHSWidget(
			IFieldTreeObject treeObject, EPGUIAction action, String value) {
        
		// Without a field or an action, there is nothing to look up, so a plain string text box is
		// returned.
		if ((treeObject == null) || (action == null)) {
            return new ValueTextBox(new StringValidator());
        }
        UIFieldDataType fieldDataType = treeObject.getDataType();
        String dataTypeStr;
        if (fieldDataType != null) {
            dataTypeStr = fieldDataType.getName();
        } else {
            // A field with no data type is looked up under the key "complex".
            dataTypeStr = "complex";
        }
        
        UIFieldDataType dataType = action.getValueTypeMap().get(dataTypeStr);
        
        Collection<UIValueOption> suggestedValues = null;
        // Suggestions are used only when both the action and the field agree; otherwise they stay
        // null, which buildValTextBox treats as having no list.
        if ((action.useSuggestedValues()) && (treeObject.supportsSuggestValues())) {
			suggestedValues  = treeObject.getSuggestedValues();
        } 

        // If the map has no entry for the field's type name, no value is needed, so an empty
        // right-hand side is shown.
        if (dataType == null) {
            return new EmptyRHS();
        } else if (dataType instanceof IntegerDataType) {
            return buildValTextBox(new LongValidator(), value,suggestedValues);
        } else if (dataType instanceof StringDataType) {
            return buildValTextBox(new StringValidator(), value,suggestedValues);
        } else if (dataType instanceof BooleanDataType) {
            return BuildBooleanBox(value);
        } else if (dataType instanceof FloatDataType) {
            return buildValTextBox(new FloatValidator(), value,suggestedValues);
        } else if (dataType instanceof DateDataType) {
            return buildDateBox(value);
        } else if (dataType instanceof TimeDataType) {
            return buildValTextBox(new TimeValidator(), value,suggestedValues);
        } else {
            // Any other data type falls back to a string text box, dropping both the value and the
            // suggestions.
            return new ValueTextBox(new StringValidator());
        }
    }
    
	/**
	 * Four cases: no value and no suggestions gives an empty box; a value alone pre-fills it; a
	 * value with suggestions gives both; suggestions alone give a list without a value. Null and
	 * empty values are treated alike.
	 */
	private static SingleValueWidget buildValTextBox(IRulesValidator validator,
    		String value, Collection<UIValueOption> suggestedValues) {
    	
		if((value==null || value.isEmpty()) && suggestedValues==null){
			return new ValueTextBox(validator);
		} else if(value!=null && !value.isEmpty()){
			if(suggestedValues==null){
				return new ValueTextBox(validator,value);
			} else {
				return new ValueTextBox(validator,suggestedValues,false,value);
			}
		} else {
			return new ValueTextBox(validator,suggestedValues,false);
		}

    }

    private static SingleValueWidget buildDateBox(String value) {
    	// A null or empty value gives an unset date box.
    	if(value==null || value.isEmpty()){
    		return new ValueDateBox();
    	} else {
    		return new ValueDateBox(value);
    	}
    }
    
    private static SingleValueWidget BuildBooleanBox(String value){
    	// A null or empty value gives an unset boolean box.
    	if(value==null || value.isEmpty()){
    		return new ValueBooleanBox();
    	} else {
    		return new ValueBooleanBox(value);
    	}
    }	
}
