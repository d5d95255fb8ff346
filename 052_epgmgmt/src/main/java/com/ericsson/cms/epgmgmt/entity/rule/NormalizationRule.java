package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.entity.rule.predicate.ChangeCausingPredicate;

import java.util.Iterator;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * This class holds the information necessary to perform a Normalization Rule.
 *
 */
@Entity
@DiscriminatorValue("NormalizationRule")
public class NormalizationRule extends Rule<ChangeCausingPredicate> {

    private static final long serialVersionUID = -7868473192463327574L;

    @Override
    protected RuleSQLBuilder getSqlBuilder() {
        return new NormalizationRuleSQLBuilder(this);
    }

    /**
     * Adds a change-causing predicate to the normalization rule
     *
     * @param predicate the predicate to add
     */
    public void addPredicate(final ChangeCausingPredicate predicate) {
        this.predicates.add(predicate);
    }

    /**
     * Gets the first predicate from the normalization rule, null if none exist
     *
     * @return the first predicate or null
     */
    public ChangeCausingPredicate getFirstPredicate() {
        final Iterator<ChangeCausingPredicate> i = this.predicates.iterator();

        return i.hasNext() ? i.next() : null;
    }
}
