/*
 * Adds the seconds worked out by AbstractDateUpdatePredicate to the mapped DateTime column.
 */
package com.ericsson.cms.epgmgmt.entity.rule.predicate;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * The Class DateAddPredicate.
 *
 */
@Entity
@DiscriminatorValue("DateAddPredicate")
public class DateAddPredicate extends AbstractDateUpdatePredicate {

    private static final long serialVersionUID = -2939081712548115272L;

    /* (non-Javadoc)
     * @see AbstractDateUpdatePredicate#getSqlClause(long, java.lang.String)
     */
    @Override
    protected String getSqlClause(final long seconds, final String columnName) {
        // Example: 93784 seconds on column START gives TIMESTAMPADD('SECOND', 93784, START).
        return String.format("TIMESTAMPADD('SECOND', %s, %s)", seconds, columnName);
    }

}
