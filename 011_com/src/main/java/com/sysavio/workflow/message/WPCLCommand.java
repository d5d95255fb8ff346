package com.sysavio.workflow.message;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Workflow Process Control Language command carried by a control message (create, status,
 * retry, restart, task-complete, task-update ...) with its string parameters.
 */
public class WPCLCommand implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The command of a message that names none. */
	public static final WPCLCommand NULL = new WPCLCommand("null");

	private final String name;

	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	public WPCLCommand(String name) {
		this.name = name;
	}

	public WPCLCommand(String name, Map<String, String> parameters) {
		this(name);
		if (parameters != null) {
			this.parameters.putAll(parameters);
		}
	}

	public String getName() {
		return name;
	}

	public void addParameter(String name, String value) {
		parameters.put(name, value);
	}

	public String getParameterValue(String name) {
		return parameters.get(name);
	}

	public Map<String, String> getParameters() {
		return Collections.unmodifiableMap(parameters);
	}

	@Override
	public String toString() {
		return name + parameters;
	}
}
