/*
 * Produces a SQL expression that appends the literal text to the end of the mapped column's
 * current value.
 */
package com.ericsson.cms.epgmgmt.entity.rule.predicate;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * The Class AppendPredicate.
 *
 */
@Entity
@DiscriminatorValue("AppendPredicate")
public class AppendPredicate extends UpdatePredicate {
    private static final long serialVersionUID = 1L;

    @Override
    public String getLiteralValueForSqlQuery() {
        if (StringUtils.isNotBlank(getLiteralValue())) {
            // nvl turns a null column into an empty string, so the concatenation yields the
            // literal instead of null. escapeSql doubles single quotes, so the literal "O'B" on
            // TITLE gives nvl(TITLE , '') || 'O''B'.
            return String.format("nvl(%s , '') || '%s'", getEntityMapping().getColumnName(),
                    StringEscapeUtils.escapeSql(getLiteralValue()));
        } else {
            return PredicateConstants.MISSED_LITERAL_VALUE;
        }
    }
}
