package com.ericsson.cms.epgmgmt.client.rules.extend;

import com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.sysavio.cms.portal.ui.title.client.criteria.data.EmptyRHS;
import com.sysavio.cms.portal.ui.title.client.criteria.data.SingleValueWidget;
import com.sysavio.cms.portal.ui.title.client.criteria.data.ValueBooleanBox;
import com.sysavio.cms.portal.ui.title.client.criteria.data.ValueDateBox;
import com.sysavio.cms.portal.ui.title.client.criteria.data.ValueTextBox;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.FloatValidator;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.IRulesValidator;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.LongValidator;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.StringValidator;
import com.sysavio.cms.portal.ui.title.client.criteria.data.validate.TimeValidator;
import com.sysavio.cms.portal.ui.title.client.model.datatype.BooleanDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.DateDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.FloatDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.IntegerDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.TimeDataType;
import com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.sysavio.cms.portal.ui.title.client.model.specification.option.UIValueOption;

import java.util.Collection;

/**
 * Builds the right-hand-side value widget of an EPG rule from a field and the action applied to
 * it; holds no state.
 */
public class EPGRulesActionValueFactory
{

    /**
     * <p>
     * A static factory method to instantiate and return new instance of a single or combination of value widget(s), however the choice
     * of the instantiation should be made based on the type of the specified field and action.
     * </p>
     *
     * @param field a tree object whose data type is going to, directly or indirectly, determines the type(s) of the RHS widget(s).
     * @param action an action performed on the field whose associated field data type map carries the most relevant data type, likewise
     * as {@code field}, of the RHS widget(s).
     * @param rhsStr the string representation of the constructed widget(s). This is only applicable for editing a previously constructed
     * rule and should be set to {@code null} to have no value in any attribute of the built widget(s).
     *
     * @return an instance of {@See com.sysavio.cms.portal.ui.title.client.criteria.data.SingleValueWidget} which should provide RHS
     * functionality and a visual component on the UI application; an empty RHS widget when the action maps no value type for the field,
     * and a plain string text box when the field or action is missing or the value type is not recognized.
     *
     */
    public static SingleValueWidget getRHSWidget(IFieldTreeObject field, EPGUIAction action, String rhsStr) {
        // Without a field or action there is no type to look up, so a plain string text box is the
        // fallback.
        if ( field == null || action == null ) {
            return new ValueTextBox(new StringValidator());
        }

        UIFieldDataType typeItf;
        String typeName;
        // A field with no data type is looked up under the key "complex" in the action's value
        // type map.
        UIFieldDataType dataTypeInt = field.getDataType();

        if (dataTypeInt != null) {
            typeName = dataTypeInt.getName();
        } else {
            typeName = "complex";
        }

        // The action decides the widget type, not the field: the field's type name is only the key
        // into the action's map.
        typeItf  = (UIFieldDataType) action.getValueTypeMap().get(typeName);

        Collection<UIValueOption> possibleValues = null;

        // Suggested values are offered only when both the action and the field allow them;
        // otherwise possibleValues stays null and the text box gets no option list.
        if (action.useSuggestedValues() && field.supportsSuggestValues()) {
            possibleValues = field.getSuggestedValues();
        }

        // A missing map entry means the action takes no value for this field type, so an empty RHS
        // is returned.
        if (typeItf == null) {
            return new EmptyRHS();
        } else if (typeItf instanceof IntegerDataType) {
            return buildValTextBox(new LongValidator(), rhsStr, possibleValues);
        } else if (typeItf instanceof StringDataType) {
            return buildValTextBox(new StringValidator(), rhsStr, possibleValues);
        } else if (typeItf instanceof BooleanDataType) {
            // Boolean and date widgets get only the stored value; suggested values are not passed
            // to them.
            return BuildBooleanBox(rhsStr);
        } else if (typeItf instanceof FloatDataType) {
            return buildValTextBox(new FloatValidator(), rhsStr, possibleValues);
        } else if (typeItf instanceof DateDataType) {
            return buildDateBox(rhsStr);
        } else if (typeItf instanceof TimeDataType) {
            return buildValTextBox(new TimeValidator(), rhsStr, possibleValues);
        }
        // Any other data type falls back to a string text box, dropping both the stored value and
        // the suggestions.
        return new ValueTextBox(new StringValidator());
    }

    /**
     * Picks the ValueTextBox constructor from two conditions: whether a value exists (null and ""
     * both count as none) and whether options exist. An empty option collection still counts as
     * present.
     */
    private static SingleValueWidget buildValTextBox(IRulesValidator validator, String value, Collection<UIValueOption> pValues) {
        if( (value == null || "".equals(value)) && pValues == null ) {
            return new ValueTextBox(validator);
        } else if( value == null || "".equals(value) ) {
            return new ValueTextBox(validator,pValues,false);
        } else if( pValues == null ) {
            return new ValueTextBox(validator,value);
        } else {
            return new ValueTextBox(validator,pValues,false,value);
        }
    }

    /**
     * Null or "" gives an unset date box; any other string is handed to ValueDateBox as is.
     */
    private static SingleValueWidget buildDateBox(String value) {
        if( value == null || "".equals(value)) {
            return new ValueDateBox();
        }
        return new ValueDateBox(value);
    }

    /**
     * Null or "" gives an unset boolean box; any other string is handed to ValueBooleanBox as is.
     */
    private static SingleValueWidget BuildBooleanBox(String value) {
        if( value == null || "".equals(value)) {
            return new ValueBooleanBox();
        }
        return new ValueBooleanBox(value);
    }
}
