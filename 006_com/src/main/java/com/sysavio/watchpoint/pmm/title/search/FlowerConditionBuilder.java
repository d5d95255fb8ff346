/*
 * Turns one criteria predicate into an XQuery boolean test. It builds a path from the document
 * root through the section and field, chooses a comparison or function by the operator, negates it
 * if the predicate asks for that, and finally doubles single quotes. Values become double-quoted
 * XQuery string literals through literal.
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The "where" condition of the XQuery FLWOR expression that walks a searched field
 * ({@code $field}): the predicate's field, read from the root of the field's document along its
 * section type, compared with the predicate's values. The text sits in a SQL string literal, so
 * single quotes are doubled.
 */
public final class FlowerConditionBuilder {

    private FlowerConditionBuilder() {
    }

    public static String getCondition(Predicate predicate) {
        String section = predicate.getFieldLeftSectionType() == null ? "" : predicate.getFieldLeftSectionType();
        String field = predicate.getFieldLeft() == null ? "" : predicate.getFieldLeft();
        // A relative section gets a leading slash; one that already starts with "/" is kept as it
        // is.
        if (!section.isEmpty() && !section.startsWith("/")) {
            section = "/" + section;
        }
        if (!field.isEmpty() && !field.startsWith("/")) {
            field = "/*" + "/" + field;
        }
        String left = "root($field)/*" + section + field;
        // Only a PredicateRightValue carries values; any other predicate, or a null list, gives an
        // empty list, so operators that need no value still work.
        List<String> values = predicate instanceof PredicateRightValue && ((PredicateRightValue) predicate).getValue() != null
            ? ((PredicateRightValue) predicate).getValue() : Collections.<String>emptyList();
        // Single-value operators use only the first value, or "" when there is none, which
        // compares against an empty string literal.
        String first = values.isEmpty() ? "" : values.get(0);
        String cond;
        LogicalOperator op = predicate.getOperator();
        switch (op) {
            case ISEMPTY:
            case ISNULL:
                cond = "empty(" + left + ")";
                break;
            case ISNOTEMPTY:
            case ISNOTNULL:
                cond = "exists(" + left + ")";
                break;
            case NOTEQUAL:
                cond = left + " != " + literal(first);
                break;
            case LESSTHAN:
                cond = left + " < " + literal(first);
                break;
            case GREATERTHAN:
                cond = left + " > " + literal(first);
                break;
            case LESSTHANEQUAL:
                cond = left + " <= " + literal(first);
                break;
            case GREATERTHANEQUAL:
                cond = left + " >= " + literal(first);
                break;
            case CONTAINS:
                cond = "contains(" + left + ", " + literal(first) + ")";
                break;
            case DOESNOTCONTAIN:
                cond = "not(contains(" + left + ", " + literal(first) + "))";
                break;
            case STARTSWITH:
                cond = "starts-with(" + left + ", " + literal(first) + ")";
                break;
            case ENDSWITH:
                cond = "ends-with(" + left + ", " + literal(first) + ")";
                break;
            case IN:
            case NOTIN:
                List<String> ors = new ArrayList<String>();
                for (String v : values) {
                    ors.add(left + " = " + literal(v));
                }
                // IN with values "a" and "b" gives (left = "a" or left = "b"); with no values the
                // test is false().
                cond = ors.isEmpty() ? "false()" : "(" + String.join(" or ", ors) + ")";
                if (op == LogicalOperator.NOTIN) {
                    // Prefixing "not" to the parenthesised text gives not(left = "a" or ...); with
                    // no values NOTIN becomes not(false()), which matches every field.
                    cond = "not" + (ors.isEmpty() ? "(false())" : cond);
                }
                break;
            default:
                // EQUAL and every operator not listed above fall back to plain equality against
                // the first value.
                cond = left + " = " + literal(first);
        }
        // getNot is a Boolean, so only TRUE negates; null counts as not negated.
        if (Boolean.TRUE.equals(predicate.getNot())) {
            cond = "not(" + cond + ")";
        }
        // Runs after the negation so that the whole condition, values included, can sit inside a
        // single-quoted SQL literal: O'Neil becomes O''Neil.
        return cond.replace("'", "''");
    }

    private static String literal(String value) {
        // Inside a double-quoted XQuery literal a double quote is escaped by doubling it, so say
        // "x" becomes "say ""x""".
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }
}
