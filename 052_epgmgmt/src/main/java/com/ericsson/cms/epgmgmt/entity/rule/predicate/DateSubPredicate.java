/*
 * Subtracts the seconds worked out by AbstractDateUpdatePredicate from the mapped DateTime column.
 */
package com.ericsson.cms.epgmgmt.entity.rule.predicate;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * The Class DateSubPredicate.
 *
 */
@Entity
@DiscriminatorValue("DateSubPredicate")
public class DateSubPredicate extends AbstractDateUpdatePredicate {

    private static final long serialVersionUID = -7043868682902319301L;

    /* (non-Javadoc)
     * @see AbstractDateUpdatePredicate#getSqlClause(long, java.lang.String)
     */
    @Override
    protected String getSqlClause(final long seconds, final String columnName) {
        // The minus sign is put in front of the number, so 90 seconds on START gives
        // TIMESTAMPADD('SECOND', -90, START).
        return String.format("TIMESTAMPADD('SECOND', -%s, %s)", seconds, columnName);
    }
}
