package com.sysavio.watchpoint.pmm.util;

import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;
import com.ericsson.cms.epgmgmt.rule.search.SearchOperator;
import com.ericsson.cms.epgmgmt.rule.search.SearchParameterBase;
import com.ericsson.cms.epgmgmt.rule.search.SearchType;
import com.ericsson.cms.search.PartnerSearchColumn;
import com.sysavio.workflow.driver.search.ValueParameter;

/**
 * The basic partner search: "contains" conditions on partner columns (PartnerHDAO turns each
 * value parameter into a condition on the partner property of the same name).
 */
public final class ParterSearchCriteriaUtil {

    private ParterSearchCriteriaUtil() {
    }

    /** Adds a case-insensitive "contains" condition on the column. */
    public static void addBasicSearch(SearchCriteria criteria, PartnerSearchColumn column, String value) {
        criteria.addParameter(new ValueParameter(column.getFieldName(), SearchType.STRING, value, SearchOperator.LIKE));
    }

    /** True when the criteria hold at least one value condition. */
    public static boolean hasBasicSearchCriteria(SearchCriteria criteria) {
        if (criteria == null) {
            return false;
        }
        for (SearchParameterBase p : criteria.getSearchList()) {
            if (p instanceof ValueParameter) {
                return true;
            }
        }
        return false;
    }
}
