/*
 * Supplies a fixed map of cluster settings (discovery type, host list, cluster name and password,
 * port), which the inherited client builder receives together with the given config file path.
 */
package com.ericsson.cms.neptune.cluster.config;

import java.util.HashMap;
import java.util.Map;

public class CustomClientConfigBuilder extends ClientConfigBuilder {

	public CustomClientConfigBuilder(String configFile) {
		super(configFile, constructDefaultMap());
	}

	private static Map<String, String> constructDefaultMap() {
		Map<String, String> defaultMap = new HashMap<String, String>();
		defaultMap.put("discovery.type", "KUBERNETES");
		defaultMap.put("tcpip.hosts", "workflow-discovery");
		defaultMap.put("cluster.name", "prepack");
		defaultMap.put("cluster.password", "prepack");
		defaultMap.put("host.port", "5722");
		return defaultMap;
	}
}
