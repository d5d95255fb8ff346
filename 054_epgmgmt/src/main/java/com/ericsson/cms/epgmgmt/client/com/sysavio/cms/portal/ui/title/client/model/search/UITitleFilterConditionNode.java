/*
 * Holds the left side of a condition and the operator settings, all set by the full constructor.
 * No setters are shown, so the values stay fixed after construction. The no-argument constructor
 * leaves every field null or false. Subclasses report the kind of their right side through
 * getRhsType.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

/**
 * One condition of a criteria tree: a field (its id, section and kind), an operator and its
 * flags; the right side (value, field, formula or child conditions) is the subclass's.
 */
public abstract class UITitleFilterConditionNode implements IUITitleFilterNode {

    private String field;
    private String sectionType;
    private UIFieldType fieldType;
    private BaseOperator searchOperator;
    /**
     * This value is stored apart from searchOperator's own parameter type, and nothing here checks
     * that the two match.
     */
    private ParamType paramType;
    private boolean ignoreCase;
    private boolean not;
    private String dataType;

    public UITitleFilterConditionNode() {
    }

    /**
     * The fieldLhs argument becomes field. No argument is checked, so nulls are stored as given.
     */
    public UITitleFilterConditionNode(String fieldLhs, String sectionType, UIFieldType fieldType,
            BaseOperator oper, ParamType paramType, boolean ignoreCase, boolean not, String dataType) {
        this.field = fieldLhs;
        this.sectionType = sectionType;
        this.fieldType = fieldType;
        this.searchOperator = oper;
        this.paramType = paramType;
        this.ignoreCase = ignoreCase;
        this.not = not;
        this.dataType = dataType;
    }

    /**
     * Each subclass names the kind of right side it carries.
     */
    public abstract RhsType getRhsType();

    public String getField() {
        return field;
    }

    public String getSectionType() {
        return sectionType;
    }

    public UIFieldType getFieldType() {
        return fieldType;
    }

    public BaseOperator getSearchOperator() {
        return searchOperator;
    }

    public ParamType getParamType() {
        return paramType;
    }

    public boolean isIgnoreCase() {
        return ignoreCase;
    }

    public boolean isNot() {
        return not;
    }

    public String getDataType() {
        return dataType;
    }
}
