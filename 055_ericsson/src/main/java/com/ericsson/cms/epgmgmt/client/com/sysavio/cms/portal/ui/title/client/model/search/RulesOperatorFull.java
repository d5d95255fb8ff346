package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;

import java.util.List;

/**
 * Contains operators to use when searching any fields. 
 */
public class RulesOperatorFull extends RulesOperatorLimited {
    /**
     * Returns the operator asked for.
     * @param operator name to lookup
     * @return operator enum representing real operator name
     */
    public static BaseOperator lookup(String operator) {
        // Delegates to BaseOperator, so both classes resolve names the same way.
        return BaseOperator.lookup(operator);
    }

    @Override
    protected List<BaseOperator> complexDataType(IFieldTreeObject obj) {
        // The cast relies on the base implementation building an SoArrayList, so the add below is
        // filtered by the field's supportsOther rule.
        SoArrayList result = (SoArrayList) super.complexDataType(obj);
        // Can be skipped silently by SoArrayList.add, so its presence in the result is not
        // guaranteed.
        result.add(EVALCHILDFIELDS);
        return result;
    }

}
