/*
 * Builds the SQL that checks a validation rule by passing the rule's clauses to a
 * ClauseSQLBuilder. The result is a single statement for the given partner type, wrapped in a list
 * so that it matches the list-returning build contract of the parent builder.
 */
package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Validation rule SQL builder
 *
 */
public class ValidationRuleSQLBuilder extends RuleSQLBuilder {
    /**
     * Constructor
     *
     * @param validationRule the validation rule to build SQL for
     *
     */
    public ValidationRuleSQLBuilder(final ValidationRule validationRule) {
        super(validationRule);
    }

    @Override
    public List<String> build(final PartnerTypeEnum partnerType) {
        // The list always holds exactly one element: the statement produced below for all of the
        // rule's clauses together.
        final List<String> sqlSet = Lists.newArrayList();
        final ClauseSQLBuilder clauseSQLBuilder = new ClauseSQLBuilder(getRule().getClauses());
        sqlSet.add(clauseSQLBuilder.build(false, partnerType, ""));
        return sqlSet;
    }
}
