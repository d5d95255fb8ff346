/*
 * Produces SQL that removes a given number of characters from the start of the mapped column's
 * value.
 */
package com.ericsson.cms.epgmgmt.entity.rule.predicate;

import com.ericsson.cms.epgmgmt.entity.enumeration.PredicateValueTypeEnum;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * The Class LTrimPredicate.<br>
 *
 */
@Entity
@DiscriminatorValue("LTrimPredicate")
public class LTrimPredicate extends UpdatePredicate {

    private static final long serialVersionUID = 1L;
    private static final String SQL_FORMAT = "substring(%s,%d)";

    public LTrimPredicate() {
        super();
        predicateValueType = PredicateValueTypeEnum.LITERALVALUE;
    }

    @Override
    public String getLiteralValueForSqlQuery() {
        int len  = 0;
        try {
            // parseInt does not trim, so a literal such as " 3" fails, and so does a null literal.
            // Both cases give the missing-literal marker.
            len = Integer.parseInt(getLiteralValue());
        } catch (NumberFormatException nfe) {
            return PredicateConstants.MISSED_LITERAL_VALUE;
        }
        // SQL substring positions start at 1, so dropping n characters means starting at n + 1.
        // For example, "3" on TITLE gives substring(TITLE,4).
        return String.format(SQL_FORMAT, getEntityMapping().getColumnName(), len + 1);
    }
}
