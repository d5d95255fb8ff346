/*
 * Collects SQL ORDER BY terms in call order and renders them as one clause that starts with a
 * space, ready to append to a select. Explicit terms go to one list and fallback terms to another.
 * build uses the explicit list when it has any entry, otherwise the fallback list, and never mixes
 * the two. Every adder validates the field first, so a null or empty field throws
 * IllegalArgumentException even when the condition would skip it, and each adder returns this for
 * chaining.
 */
package com.ericsson.cms.epgmgmt.sql;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * a query builder for 'order by' clause
 * 
 */
public class OrderByBuilder {

	/**
	 * Terms added by the withOrder, withAscOrder and withDescOrder families; the field text is
	 * stored verbatim, with " asc" or " desc" appended when a direction is given.
	 */
	private final List<String> orderFields = new ArrayList<String>();

	/**
	 * Fallback terms, used by build only while orderFields is empty.
	 */
	private final List<String> defaultFields = new ArrayList<String>();

	public OrderByBuilder withOrder(boolean condition, String field) {
		Validate.notEmpty(field, "field cannot be empty!");

		if (condition) {
			orderFields.add(field);
		}

		return this;
	}

	public OrderByBuilder withOrder(boolean condition, String field, boolean isAsc) {
		Validate.notEmpty(field, "field cannot be empty!");

		if (condition) {
			orderFields.add(field + (isAsc ? " asc" : " desc"));
		}

		return this;
	}

	public OrderByBuilder withAscOrder(boolean condition, String field) {
		Validate.notEmpty(field, "field cannot be empty!");
		if (condition) {
			orderFields.add(field + " asc");
		}
		return this;
	}

	public OrderByBuilder withDescOrder(boolean condition, String field) {
		Validate.notEmpty(field, "field cannot be empty!");
		if (condition) {
			orderFields.add(field + " desc");
		}
		return this;
	}

	public OrderByBuilder withOrder(String target, String expect, String field) {
		Validate.notEmpty(field, "field cannot be empty!");

		// The target is trimmed and compared ignoring case, so a target of " Name " with expect
		// "name" adds the field; a null target adds nothing.
		if (target != null && target.trim().equalsIgnoreCase(expect)) {
			orderFields.add(field);
		}

		return this;
	}

	public OrderByBuilder withOrder(String target, String expect, String field, boolean isAsc) {
		Validate.notEmpty(field, "field cannot be empty!");

		if (target != null && target.trim().equalsIgnoreCase(expect)) {
			orderFields.add(field + (isAsc ? " asc" : " desc"));
		}

		return this;
	}

	public OrderByBuilder withAscOrder(String target, String expect, String field) {
		Validate.notEmpty(field, "field cannot be empty!");
		if (target != null && target.trim().equalsIgnoreCase(expect)) {
			orderFields.add(field + " asc");
		}
		return this;
	}

	public OrderByBuilder withDescOrder(String target, String expect, String field) {
		Validate.notEmpty(field, "field cannot be empty!");
		if (target != null && target.trim().equalsIgnoreCase(expect)) {
			orderFields.add(field + " desc");
		}
		return this;
	}

	public OrderByBuilder withOrder(String field) {
		Validate.notEmpty(field, "field cannot be empty!");
		orderFields.add(field);
		return this;
	}

	public OrderByBuilder withOrder(String field, boolean isAsc) {
		Validate.notEmpty(field, "field cannot be empty!");
		orderFields.add(field + (isAsc ? " asc" : " desc"));
		return this;
	}

	public OrderByBuilder withAscOrder(String field) {
		Validate.notEmpty(field, "field cannot be empty!");
		orderFields.add(field + " asc");
		return this;
	}

	public OrderByBuilder withDescOrder(String field) {
		Validate.notEmpty(field, "field cannot be empty!");
		orderFields.add(field + " desc");
		return this;
	}

	public OrderByBuilder withDefaultOrder(String field) {
		Validate.notEmpty(field, "field cannot be empty!");
		defaultFields.add(field);
		return this;
	}

	public OrderByBuilder withDefaultOrder(String field, boolean isAsc) {
		Validate.notEmpty(field, "field cannot be empty!");
		defaultFields.add(field + (isAsc ? " asc" : " desc"));
		return this;
	}

	public OrderByBuilder withDefaultAscOrder(String field) {
		Validate.notEmpty(field, "field cannot be empty!");
		defaultFields.add(field + " asc");
		return this;
	}

	public OrderByBuilder withDefaultDescOrder(String field) {
		Validate.notEmpty(field, "field cannot be empty!");
		defaultFields.add(field + " desc");
		return this;
	}

	/**
	 * Example: withOrder(false, "a").withDefaultDescOrder("start").build() gives " ORDER BY start
	 * desc". Calling withAscOrder("name") first gives " ORDER BY name asc" instead, and with
	 * neither list filled the result is the empty string.
	 */
	public String build() {

		if (orderFields.isEmpty()) {
			return defaultFields.isEmpty() ? "" : (" ORDER BY " + StringUtils.join(defaultFields, ", "));
		}

		return " ORDER BY " + StringUtils.join(orderFields, ", ");
	}

}
