/*
 * Produces a SQL expression that puts the literal text in front of the mapped column's current
 * value.
 */
package com.ericsson.cms.epgmgmt.entity.rule.predicate;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * The Class PrefixPredicate.
 *
 */
@Entity
@DiscriminatorValue("PrefixPredicate")
public class PrefixPredicate extends UpdatePredicate {
    private static final long serialVersionUID = 1L;

    @Override
    public String getLiteralValueForSqlQuery() {
        if (StringUtils.isNotBlank(getLiteralValue())) {
            // nvl keeps a null column from making the whole result null. Example: "HD " on TITLE
            // gives 'HD ' || nvl(TITLE, ''), with any single quotes doubled by escapeSql.
            return String.format("'%s' || nvl(%s, '')", StringEscapeUtils.escapeSql(getLiteralValue()),
                    getEntityMapping().getColumnName());
        } else {
            return PredicateConstants.MISSED_LITERAL_VALUE;
        }
    }
}
