package com.ericsson.cms.epgmgmt.sql;

import org.apache.commons.lang.Validate;

/**
 * a query builder for 'where' clause
 * 
 */
public class WhereBuilder {

	/**
	 * Holds the conditions without the WHERE keyword, joined by AND.
	 */
	private final StringBuilder sb;

	public WhereBuilder() {
		sb = new StringBuilder(100);
	}

	public WhereBuilder(int capacity) {
		sb = new StringBuilder(capacity);
	}

	/**
	 * builder pattern: the default logic operator is 'AND'
	 * 
	 * @param field
	 * @param value
	 * @return WhereBuilder
	 */
	public WhereBuilder withAnd(String field, String value) {
		return withAnd(true, field, value);
	}

	/**
	 * builder pattern: the default logic operator is 'AND', see the 'AND'
	 * operation in {@link #withAnd(String, String)} if and only if condition is
	 * true.
	 * 
	 * @param condition
	 * @param field
	 * @param value
	 * @return WhereBuilder
	 */
	public WhereBuilder withAnd(boolean condition, String field, String value) {
		// Nothing is checked when condition is false, so an absent value can be skipped.
		if (!condition) {
			return this;
		}

		Validate.notEmpty(field, "field cannot be empty!");
		Validate.notEmpty(value, "value cannot be empty!");

		// The separator goes only between conditions, never before the first.
		if (sb.length() > 0) {
			sb.append(" AND ");
		}

		// single quotes are doubled so the value stays inside the literal
		sb.append(field + "=" + "'" + value.replace("'", "''") + "'");
		return this;
	}

	/**
	 * builder pattern: the default logic operator is 'AND', see the 'AND'
	 * operation in {@link #withAnd(String, String)} if and only if condition is
	 * true.
	 * 
	 * @param condition
	 * @param field
	 * @param value
	 * @return WhereBuilder
	 */
	public WhereBuilder withAnd(boolean condition, String field, long value) {
		Validate.notEmpty(field, "field cannot be empty!");
		Validate.notNull(value, "value cannot be empty!");

		if (!condition) {
			return this;
		}

		if (sb.length() > 0) {
			sb.append(" AND ");
		}

		// The number is written unquoted: (true, "id", 42) adds "id=42".
		sb.append(field + "=" + value);
		return this;
	}

	/**
	 * builder pattern: the default logic operator is 'AND', see the 'AND'
	 * operation in {@link #withAnd(String, String)} if and only if condition is
	 * true.
	 * 
	 * @param condition
	 * @param expression
	 * @return WhereBuilder
	 */
	public WhereBuilder withAnd(boolean condition, String expression) {
		Validate.notEmpty(expression, "expression cannot be empty!");

		if (!condition) {
			return this;
		}

		if (sb.length() > 0) {
			sb.append(" AND ");
		}

		// The expression is appended verbatim. Since AND binds tighter than OR, the caller must
		// parenthesize an expression containing OR.
		sb.append(expression);
		return this;
	}

	public String build() {
		// Example result: " WHERE name='x' AND id=42". Returns an empty string when nothing was
		// added.
		return sb.length() > 0 ? (" WHERE " + sb.toString()) : "";
	}

}
