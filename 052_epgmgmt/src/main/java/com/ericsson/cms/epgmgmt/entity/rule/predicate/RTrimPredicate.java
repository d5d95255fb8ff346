/*
 * Produces SQL that removes a given number of characters from the end of the mapped column's
 * value.
 */
package com.ericsson.cms.epgmgmt.entity.rule.predicate;

import com.ericsson.cms.epgmgmt.entity.enumeration.PredicateValueTypeEnum;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 *
 * The Class RTrimPredicate.
 */
@Entity
@DiscriminatorValue("RTrimPredicate")
public class RTrimPredicate extends UpdatePredicate {

    private static final long serialVersionUID = 1L;
    private static final String SQL_FORMAT = "substring(%s, 1, length(%s) - length(right(%s, %d)))";

    public RTrimPredicate() {
        super();
        predicateValueType = PredicateValueTypeEnum.LITERALVALUE;
    }

    @Override
    public String getLiteralValueForSqlQuery() {
        int len  = 0;
        try {
            // A null literal, or one that is not a plain integer, gives the missing-literal
            // marker.
            len = Integer.parseInt(getLiteralValue());
        } catch (NumberFormatException nfe) {
            return PredicateConstants.MISSED_LITERAL_VALUE;
        }
        final String colName = getEntityMapping().getColumnName();
        // The column name fills three placeholders. Example: TITLE = 'Hello World' with literal
        // "6": right gives ' World' (6 characters), 11 - 6 = 5, so the result is 'Hello'.
        return String.format(SQL_FORMAT, colName, colName, colName, len);
    }
}
