package com.sysavio.workflow.adaptor.conf;

import java.util.Map;

/**
 * The properties an adaptor is initialised with (from its plug-in descriptor).
 */
public interface IAdaptorConfiguration {

	String getProperty(String name);

	Map<String, String> getProperties();
}
