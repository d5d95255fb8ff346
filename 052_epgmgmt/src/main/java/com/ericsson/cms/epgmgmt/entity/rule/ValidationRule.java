package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.LogPredicate;

import java.util.Iterator;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * This class indicates a validation rule with a log predicate component
 */
@Entity
@DiscriminatorValue(value = "ValidationRule")
public class ValidationRule extends Rule<LogPredicate> {

    private static final long serialVersionUID = 1953507924238192539L;

    /**
     * {@inheritDoc}
     */
    @Override
    protected RuleSQLBuilder getSqlBuilder() {
        // A new builder on every call; it reads the rule's current state.
        return new ValidationRuleSQLBuilder(this);
    }
    
    /**
     * First predicate in set iteration order, or null when there is none.
     */
    public LogPredicate getPredicate() {
        final Iterator<LogPredicate> iterator = getPredicates().iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }
    
    public void setPredicate(final LogPredicate predicate) {
        // Adds rather than replaces, so calling it twice keeps both predicates.
        this.predicates.add(predicate);
    }
    
    /**
     * Return this validation rule as a sql string
     *
     * @return sql string for this validation rule
     */
    public String getRuleAsSqlString(final PartnerTypeEnum partnerType) {
        // Only the first generated statement is returned; an empty result list throws
        // IndexOutOfBoundsException.
        return getSqlBuilder().build(partnerType).get(0);
    }
}
