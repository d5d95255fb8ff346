/*
 * Holds an adaptor's properties as a copy of the map given at construction; no property can be
 * added later.
 */
package com.sysavio.workflow.adaptor.conf;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Default adaptor configuration.
 */
public class AdaptorConfigurationImpl implements IAdaptorConfiguration {

	private final Map<String, String> properties = new HashMap<String, String>();

	public AdaptorConfigurationImpl() {
	}

	public AdaptorConfigurationImpl(Map<String, String> properties) {
		if (properties != null) {
			// A null map gives an empty configuration, and getProperty then returns null for every
			// name.
			this.properties.putAll(properties);
		}
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	public Map<String, String> getProperties() {
		return Collections.unmodifiableMap(properties);
	}
}
