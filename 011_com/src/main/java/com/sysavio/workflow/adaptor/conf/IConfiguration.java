package com.sysavio.workflow.adaptor.conf;

import java.util.Map;

/**
 * Named string parameters of a handler or dispatcher, and the class loader of the plug-in that
 * declares them.
 */
public interface IConfiguration {

	String getUID();

	String getParameterValue(String name);

	String getParameterValue(DispatcherParameter parameter);

	void addParameter(String name, String value);

	Map<String, String> getParameters();

	ClassLoader getClassLoader();
}
