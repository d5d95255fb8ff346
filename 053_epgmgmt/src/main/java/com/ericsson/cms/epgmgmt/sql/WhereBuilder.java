/*
 * Collects SQL conditions joined by " AND " and renders them as a WHERE clause, or as empty text
 * when nothing was added. Each withAnd variant returns at once when its flag is false; otherwise
 * it validates its arguments, adds a separator only if text already exists, and appends. Every
 * variant returns this, so calls can be chained.
 */
package com.ericsson.cms.epgmgmt.sql;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public class WhereBuilder {
    /**
     * Holds the conditions without the WHERE keyword; whether its length is zero decides both the
     * separator and what build returns.
     */
    private final StringBuilder sb;

    public WhereBuilder() {
        sb = new StringBuilder(100);
    }

    public WhereBuilder(int capacity) {
        sb = new StringBuilder(capacity);
    }

    public WhereBuilder withAnd(String field, String value) {
        return withAnd(true, field, value);
    }

    /**
     * Example: withAnd("name", "O'Neil") then withAnd(true, "id", 5L) builds " WHERE
     * name='O''Neil' AND id=5". A null or empty field or value throws IllegalArgumentException,
     * but only when the condition is true.
     */
    public WhereBuilder withAnd(boolean condition, String field, String value) {
        if (!condition) {
            return this;
        }
        Validate.notEmpty(field, "field cannot be empty!");
        Validate.notEmpty(value, "value for field[" + field + "] cannot be empty!");
        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        // escape single quotes so the value stays inside the SQL literal
        sb.append(field + "='" + StringUtils.replace(value, "'", "''") + "'");
        return this;
    }

    public WhereBuilder withAnd(boolean add, String field, long value) {
        if (!add) {
            return this;
        }
        Validate.notEmpty(field, "field cannot be empty!");
        Validate.notNull(value, "value for field[" + field + "] cannot be empty!");
        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        // Numeric values are appended without quotes.
        sb.append(field + "=" + value);
        return this;
    }

    /**
     * The expression is appended exactly as given, with no quoting or escaping.
     */
    public WhereBuilder withAnd(boolean add, String expression) {
        if (!add) {
            return this;
        }
        Validate.notEmpty(expression, "expression cannot be empty!");
        if (sb.length() > 0) {
            sb.append(" AND ");
        }
        sb.append(expression);
        return this;
    }

    public String build() {
        // The leading space lets the result be appended directly after a table name.
        return sb.length() > 0 ? (" WHERE " + sb.toString()) : "";
    }
}
