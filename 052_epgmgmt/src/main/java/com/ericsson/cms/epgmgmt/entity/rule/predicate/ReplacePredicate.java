/*
 * Turns a "search//replacement" literal into a SQL replace call on the mapped column, using the
 * one-argument form when there is no replacement.
 */
package com.ericsson.cms.epgmgmt.entity.rule.predicate;

import com.ericsson.cms.epgmgmt.entity.enumeration.PredicateValueTypeEnum;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * The Class ReplacePredicate.<br>
 * The literal value is "search//replacement" (replacement optional), where
 * "\/" stands for a literal slash. Produces replace(COLUMN,'search') or
 * replace(COLUMN,'search','replacement').
 *
 */
@Entity
@DiscriminatorValue("ReplacePredicate")
public class ReplacePredicate extends UpdatePredicate {

    private static final long serialVersionUID = 1L;

    private static final String SQL_FORMAT = "replace(%s,'%s')";
    private static final String SQL_FORMAT_1 = "replace(%s,'%s','%s')";

    public ReplacePredicate() {
        super();
        predicateValueType = PredicateValueTypeEnum.LITERALVALUE;
    }

    @Override
    public String getLiteralValueForSqlQuery() {

        if (getLiteralValue() == null) {
            return PredicateConstants.MISSED_LITERAL_VALUE;
        }
        // Java's split drops trailing empty strings, so "abc//" gives one part and uses the
        // two-argument form. An empty literal also gives one empty part.
        final String[] values = getLiteralValue().split("//");
        for (int i = 0; i < values.length; i++) {
            // The split happens before "\/" is turned back into "/". So "a\/b//c" splits into
            // "a\/b" and "c", and gives replace(TITLE,'a/b','c').
            values[i] = StringEscapeUtils.escapeSql(values[i].replaceAll("\\\\/", "/"));
        }
        String result;
        if (values.length == 1) {
            result = String.format(SQL_FORMAT, this.getEntityMapping().getColumnName(), values[0]);
        } else if (values.length == 2) {
            result = String.format(SQL_FORMAT_1, this.getEntityMapping().getColumnName(), values[0], values[1]);
        } else {
            // Three or more parts, for example "a//b//c", cannot be mapped and are reported as a
            // missing literal.
            result = PredicateConstants.MISSED_LITERAL_VALUE;
        }
        return result;
    }
}
