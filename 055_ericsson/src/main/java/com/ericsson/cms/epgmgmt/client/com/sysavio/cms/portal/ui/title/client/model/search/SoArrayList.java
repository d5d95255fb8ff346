package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;

import java.util.ArrayList;

/**
 * Operator list that skips, rather than adds, operators not using suggested values
 * when the associated field does not support other values; add() then returns false.
 */
public class SoArrayList extends ArrayList<BaseOperator> {
    private static final long serialVersionUID = 1L;
    private IFieldTreeObject fieldObj;

    /**
     * constructor
     * @param fieldObj field description associated with search
     */
    public SoArrayList(IFieldTreeObject fieldObj) { this.fieldObj = fieldObj; }

    @Override
    public boolean add(BaseOperator operator) {
        // Operators that need free-form values are dropped for fields limited to suggested values.
        // The list stays unchanged and the call returns false.
        if (!operator.useSuggestedValues() && !fieldObj.supportsOther()) { return false; }

        return super.add(operator);
    }
}
