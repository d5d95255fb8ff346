package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

/**
 * This class is used to capture/hold the type of comparison we're making on a RHS field.
 * Data is specified in the base class
 * 
 */
public class UITitleFilterRHSFieldNode extends UITitleFilterConditionNode {
    /**
     * These rhs fields describe a second field that the lhs field is compared against, instead of
     * literal values.
     */
    private UIFieldType fieldTypeRhs;
    private String fieldRhs;
    private String sectionTypeRhs;

    /**
     * Initializes this object for GWT.
     */
    public UITitleFilterRHSFieldNode() {
    }

    /**
     * Constructs a UITitleFilterRHSFieldNode. 
     * 
     * @param fieldLhs
     *            the lhs field name
     * @param sectionTypeLhs
     *            the lhs type name
     * @param fieldTypeLhs
     *            the lhs field type
     * @param operator
     *            the operator
     * @param paramType
     *            the param type
     * @param ignoreCase
     *            to indicate if case should be ignored
     * @param not
     *            to indicate if the not flag is set
     * @param dataTypeLhs
     *            the lhs field data type
     * @param fieldRhs
     *            the rhs field name
     * @param sectionTypeRhs
     *            the rhs field type name
     * @param fieldTypeRhs
     *            the rhs field type
     */
    public UITitleFilterRHSFieldNode(String fieldLhs, String sectionTypeLhs, UIFieldType fieldTypeLhs,
            BaseOperator operator, ParamType paramType, boolean ignoreCase, boolean not, String dataTypeLhs,
            String fieldRhs, String sectionTypeRhs, UIFieldType fieldTypeRhs) {

        super(fieldLhs, sectionTypeLhs, fieldTypeLhs, operator, paramType, ignoreCase, not, dataTypeLhs);
        this.fieldRhs = fieldRhs;
        this.sectionTypeRhs = sectionTypeRhs;
        this.fieldTypeRhs = fieldTypeRhs;
    }

    @Override
    public RhsType getRhsType() {
        // Marks this condition as field-to-field so consumers read the rhs field members rather
        // than values.
        return RhsType.FIELD;
    }

    public UIFieldType getFieldTypeRhs() {
        return fieldTypeRhs;
    }

    public void setFieldTypeRhs(UIFieldType fieldTypeRhs) {
        this.fieldTypeRhs = fieldTypeRhs;
    }

    public String getFieldRhs() {
        return fieldRhs;
    }

    public void setFieldRhs(String fieldRhs) {
        this.fieldRhs = fieldRhs;
    }

    public String getSectionTypeRhs() {
        return sectionTypeRhs;
    }

    public void setSectionTypeRhs(String sectionTypeRhs) {
        this.sectionTypeRhs = sectionTypeRhs;
    }

}
