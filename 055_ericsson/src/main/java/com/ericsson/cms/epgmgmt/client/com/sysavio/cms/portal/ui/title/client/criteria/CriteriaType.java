package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria;

/**
 * The CriteriaType is used to determine which kind ('type') of criteria panel to build.
 *
 */
public enum CriteriaType
{
    /**
     * LHS and RHS name the left and right sides of a condition or action row.
     */
    SEARCH_CONDITION_LHS,
    RULE_CONDITION_LHS,
    RULE_CONDITION_LHS_LICRULE,
    CONDITION_RHS,
    CONDITION_RHS_LICRULE,
    ACTION_LHS,
    ACTION_RHS,
    BASIC_METADATA,
    RULE_CONDITION_LHS_EPG,
    CONDITION_RHS_EPG,
    ACTION_LHS_EPG;
}
