package com.sysavio.workflow.message;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters a workflow message carries: names mapped to a String or to a List of values,
 * kept in the order they were put.
 */
public class WorkflowPayload implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public WorkflowPayload() {
	}

	/**
	 * Puts a value; a later value for the same name replaces the earlier one.
	 */
	public void putValue(String name, Object value) {
		values.put(name, value);
	}

	/**
	 * @return the value of the parameter as a string, or null when it is missing
	 */
	public String getValue(String name) {
		Object value = values.get(name);
		return value == null ? null : value.toString();
	}

	/**
	 * @return the value of the parameter (a String or a List), or null when it is missing
	 */
	public Object getParameterValue(String name) {
		return values.get(name);
	}

	public Object remove(String name) {
		return values.remove(name);
	}

	public boolean containsKey(String name) {
		return values.containsKey(name);
	}

	/**
	 * @return all parameters, read-only, in insertion order
	 */
	public Map<String, Object> getAll() {
		return Collections.unmodifiableMap(values);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
