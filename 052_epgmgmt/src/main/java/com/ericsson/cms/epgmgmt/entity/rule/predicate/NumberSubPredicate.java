/*
 * Produces SQL that subtracts a numeric literal from the mapped column and treats a null column
 * value as 0.
 */
package com.ericsson.cms.epgmgmt.entity.rule.predicate;

import com.ericsson.cms.epgmgmt.entity.enumeration.PredicateValueTypeEnum;

import java.math.BigDecimal;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.apache.commons.lang.StringUtils;

/**
 * The Class NumberSubPredicate.
 *
 */
@Entity
@DiscriminatorValue("NumberSubPredicate")
public class NumberSubPredicate extends UpdatePredicate {

    private static final long serialVersionUID = 1L;

    public NumberSubPredicate() {
        super();
        predicateValueType = PredicateValueTypeEnum.LITERALVALUE;
    }

    @Override
    public String getLiteralValueForSqlQuery() {
        if (StringUtils.isBlank(getLiteralValue())) {
            return PredicateConstants.MISSED_LITERAL_VALUE;
        }
        // Only whitespace around the number is removed. The trimmed text is put into the SQL
        // exactly as written.
        final String number = getLiteralValue().trim();
        try {
            // BigDecimal is used only to check the number: it accepts decimals and exponent forms
            // such as "1e3", and the parsed value is thrown away.
            new BigDecimal(number);
        } catch (NumberFormatException nfe) {
            return PredicateConstants.MISSED_LITERAL_VALUE;
        }
        // Example: "10" on PRICE gives nvl(PRICE, 0) - 10.
        return "nvl(" + getEntityMapping().getColumnName() + ", 0) - " + number;
    }
}
