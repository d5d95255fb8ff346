/*
 * Stores a UID, a class loader and string parameters in insertion order, shared by the handler and
 * dispatcher configurations.
 */
package com.sysavio.workflow.adaptor.conf;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters kept in a map; a parameter added again replaces the earlier value.
 */
public abstract class AbstractConfiguration implements IConfiguration {

	private final String uid;

	private final ClassLoader classLoader;

	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	protected AbstractConfiguration(String uid, ClassLoader classLoader) {
		this.uid = uid;
		this.classLoader = classLoader;
	}

	public String getUID() {
		return uid;
	}

	public String getParameterValue(String name) {
		return parameters.get(name);
	}

	/**
	 * Looks the enum up by its constant name, so STATEFUL reads the parameter named "STATEFUL".
	 */
	public String getParameterValue(DispatcherParameter parameter) {
		return parameters.get(parameter.toString());
	}

	public void addParameter(String name, String value) {
		parameters.put(name, value);
	}

	/**
	 * Read-only view; changes go through addParameter.
	 */
	public Map<String, String> getParameters() {
		return Collections.unmodifiableMap(parameters);
	}

	public ClassLoader getClassLoader() {
		// When no loader was given, the loader of the concrete subclass is used.
		return classLoader != null ? classLoader : getClass().getClassLoader();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + uid + ", " + parameters + "]";
	}
}
