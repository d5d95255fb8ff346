/*
 * Produces the SQL value that a column is set to, chosen by the mapped column's data type.
 * Subclasses override getLiteralValueForSqlQuery to build other expressions. This class quotes
 * plain literals, and instead of SQL it returns a marker string from PredicateConstants when the
 * value is missing or the type is not handled.
 */
package com.ericsson.cms.epgmgmt.entity.rule.predicate;

import java.math.BigDecimal;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * The Class UpdatePredicate.
 *
 */
@Entity
@DiscriminatorValue("UpdatePredicate")
public class UpdatePredicate extends ChangeCausingPredicate {

    private static final long serialVersionUID = 8183443253324980124L;

    @Override
    public String getLiteralValueForSqlQuery() {
        final String literalValue = getLiteralValue();
        // Only null is rejected here, so an empty string is still a valid String value and gives
        // ''.
        if (literalValue == null) {
            return PredicateConstants.MISSED_LITERAL_VALUE;
        }

        switch (getEntityMapping().getDataType()) {
        case String:
            return "'" + StringEscapeUtils.escapeSql(literalValue) + "'";
        case Int:
            // BigDecimal is used only as a check, so a decimal such as "2.5" passes even for an
            // Int column. The trimmed text is returned unchanged.
            final String number = literalValue.trim();
            try {
                new BigDecimal(number);
            } catch (NumberFormatException nfe) {
                return PredicateConstants.MISSED_LITERAL_VALUE;
            }
            return number;
        case DateTime:
            String value = literalValue;
            if (literalValue.length() > 0) {
                // The 'T' separator of an ISO-style timestamp becomes a space, and " UTC" is
                // appended so the text matches the 'yyyy-MM-dd HH:mm:ss z' pattern.
                value = literalValue.replace('T', ' ');
            }
            return String.format("parsedatetime('%s UTC','yyyy-MM-dd HH:mm:ss z')",
                    new Object[] { StringEscapeUtils.escapeSql(value) });
        case Boolean:
            // Only "true", "y" and "1" (in any case) give 'Y'. Anything else, including "yes" or
            // an empty string, gives 'N'.
            if ("true".equalsIgnoreCase(literalValue) || "y".equalsIgnoreCase(literalValue)
                    || "1".equalsIgnoreCase(literalValue)) {
                return "'Y'";
            } else {
                return "'N'";
            }
        default:
            return PredicateConstants.DATATYPE_NOT_SUPPORTED;
        }
    }
}
