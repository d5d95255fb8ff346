package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to capture/hold the type of comparison we're making on a value field. 
 * 
 */
public class UITitleFilterValueNode extends UITitleFilterConditionNode {

    /** values compared against the lhs field. */
    protected List<String> values = new ArrayList<String>();

    
    /**
     * Initializes this object for GWT.
     */
    public UITitleFilterValueNode() {
        super();
    }

    /**
     * Constructs a UITitleFilterValueNode. 
     * 
     * @param fieldLhs
     *            the lhs field name
     * @param sectionType
     *            the lhs type name
     * @param fieldType
     *            the lhs field type
     * @param operator
     *            the operator
     * @param values
     *            the values to compare against
     * @param paramType
     *            the param type
     * @param ignoreCase
     *            to indicate if case should be ignored
     * @param not
     *            to indicate if the not flag is set
     * @param dataType
     *            the lhs field data type
     */
    public UITitleFilterValueNode(String fieldLhs, String sectionType, UIFieldType fieldType,
            BaseOperator operator, List<String> values, ParamType paramType, boolean ignoreCase, boolean not,
            String dataType) {

        super(fieldLhs, sectionType, fieldType, operator, paramType, ignoreCase, not, dataType);
        // The caller's list is stored as given, so a null list replaces the empty default.
        this.values = values;
       
    }

    
    /**
     * get values
     * @return array of selected values
     */
    public List<String> getValues() {
        return this.values;
    }

    /**
     * set values for advanced search
     * @param value array of values
     */
    public void setValues(List<String> value) {
        this.values = value;
    }


    @Override
    public RhsType getRhsType() {
        // Marks this condition as comparing against the literal strings in values.
        return RhsType.VALUE;
    }

}
