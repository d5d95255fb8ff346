package com.sysavio.workflow.web.table;

import java.util.Collections;
import java.util.Map;

/**
 * One column of a configured table: a <code>column</code> element of the table configuration,
 * whose attributes are the column's attributes. The named getters read the attributes
 * <code>name</code> (display name), <code>method</code> (the property the value is read by),
 * <code>parameter</code> (e.g. a metadata xpath), <code>sortingProperty</code> and
 * <code>TitleSection</code>.
 */
public class Column {

	private final Map<String, String> attributes;

	Column(Map<String, String> attributes) {
		this.attributes = Collections.unmodifiableMap(attributes);
	}

	/**
	 * @return the value of the attribute, or null if the column has none
	 */
	public String getColumnAttribute(String name) {
		return attributes.get(name);
	}

	public String getColumnName() {
		return attributes.get("name");
	}

	public String getMethodName() {
		return attributes.get("method");
	}

	public String getParameter() {
		return attributes.get("parameter");
	}

	public String getSortingProperty() {
		return attributes.get("sortingProperty");
	}

	public String getTitleSection() {
		return attributes.get("TitleSection");
	}
}
