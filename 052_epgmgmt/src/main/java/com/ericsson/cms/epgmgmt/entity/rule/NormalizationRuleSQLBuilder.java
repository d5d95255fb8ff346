package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.ChangeCausingPredicate;
import com.google.common.collect.Lists;

import java.util.List;

public class NormalizationRuleSQLBuilder extends RuleSQLBuilder {

    /**
     * Constructor
     *
     * @param rule the normalization rule
     */
    public NormalizationRuleSQLBuilder(final NormalizationRule rule) {
        super(rule);
    }

    /**
     * Build the normalization rule SQL for the given partner type
     *
     * @param partnerType partner type
     * @return an update query for each predicate of the normalization rule
     */
    @Override
    public List<String> build(final PartnerTypeEnum partnerType) {
        final List<String> sqlSet = Lists.newArrayList();

        for (final Object p : getRule().getPredicates()) {
            final StringBuilder query = new StringBuilder();
            final ChangeCausingPredicate predicate = (ChangeCausingPredicate) p;

            final ClauseSQLBuilder clauseSQLBuilder = new ClauseSQLBuilder(getRule().getClauses());
            final PredicateSQLBuilder predicateSQLBuilder = new PredicateSQLBuilder(predicate);
            final String targetTableNameInPredicate = predicate.getEntityMapping().getTableName().trim().toUpperCase();

            query.append("UPDATE ");
            query.append(predicateSQLBuilder.build(partnerType));
            query.append(" WHERE ");
            query.append(clauseSQLBuilder.build(true, partnerType, targetTableNameInPredicate));
            sqlSet.add(query.toString());
        }

        return sqlSet;
    }
}
