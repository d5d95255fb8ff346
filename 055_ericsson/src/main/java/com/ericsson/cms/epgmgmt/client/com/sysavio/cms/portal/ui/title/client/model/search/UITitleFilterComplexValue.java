package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;
import java.util.List;

/**
 * Represents data structure for CriteriaWidget to represent data in GUI.
 * 
 */
public class UITitleFilterComplexValue extends UITitleFilterConditionNode implements IsSerializable, Serializable {

    /**
     * unique
     */
    private static final long serialVersionUID = -2371863447065375176L;

    /**
     * Nested conditions evaluated under this node's operator. May be null when the no-argument
     * constructor is used.
     */
    private List<UITitleFilterConditionNode> children;

    /**
     * Defines Complex filter node
     */
    public UITitleFilterComplexValue() { }

    /**
     * 
     * @param fieldLhs field lhs in search query.
     * @param sectionTypeLhs section type
     * @param operator operator param
     * @param paramType param type
     * @param children children array
     * @param not not function param
     * @param fieldTypeLhs field type
     */
    public UITitleFilterComplexValue(String fieldLhs, String sectionTypeLhs, BaseOperator operator,
            ParamType paramType, List<UITitleFilterConditionNode> children, boolean not,
            UIFieldType fieldTypeLhs) {
        super(fieldLhs, sectionTypeLhs, fieldTypeLhs, operator, paramType, not, not, sectionTypeLhs);
        this.setChildren(children);
    }

    /**
     * set children
     * @param children field description children
     */
    public void setChildren(List<UITitleFilterConditionNode> children) {
        // Stores the given list itself, so later changes by the caller show up in this node.
        this.children = children;
    }

    /**
     * get children
     * @return current children array
     */
    public List<UITitleFilterConditionNode> getChildren() {
        return children;
    }

    @Override
    public RhsType getRhsType() {
        // Tells consumers to process the children instead of a value or a right-hand field.
        return RhsType.COMPLEX;
    }
}
