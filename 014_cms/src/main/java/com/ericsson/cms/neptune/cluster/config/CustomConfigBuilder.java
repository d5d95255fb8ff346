/*
 * Builds the member-side Hazelcast Config in two passes. The inherited builder first produces a
 * base config from the config file and a default settings map, the same as the client defaults
 * plus port auto-increment turned off. build then overlays the REST-enabled property and the map
 * configurations read from a second XML file at mapConfigPath. It also sets this class's class
 * loader so that configured map store classes can be loaded.
 */
package com.ericsson.cms.neptune.cluster.config;

import com.hazelcast.config.Config;
import com.hazelcast.config.XmlConfigBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CustomConfigBuilder extends ConfigBuilder {
	private static final String HZ_REST_SYS_PROPERTY = "hazelcast.rest.enabled";
	private String mapConfigPath;

	public CustomConfigBuilder(String configFile, String mapConfigPath) {
		super(configFile, constructDefaultMap());
		this.mapConfigPath = mapConfigPath;
	}

	@Override
	public Config build() throws IOException {
		Config config = super.build();
		// Only the REST property and the map configs are taken from this second parse; the rest of
		// tmpConfig is discarded, and the base map configs are replaced rather than merged.
		Config tmpConfig = new XmlConfigBuilder(mapConfigPath).build();
		config.setProperty(HZ_REST_SYS_PROPERTY, tmpConfig.getProperty(HZ_REST_SYS_PROPERTY));
		config.setMapConfigs(tmpConfig.getMapConfigs());
		
		return configureMapStore(config);
	}

	// for loading Map Store classes
	private Config configureMapStore(Config config) {
		ClassLoader cl = this.getClass().getClassLoader();
		config.setClassLoader(cl);
		return config;
	}

	private static Map<String, String> constructDefaultMap() {
		Map<String, String> defaultMap = new HashMap<String, String>();
		defaultMap.put("discovery.type", "KUBERNETES");
		defaultMap.put("tcpip.hosts", "workflow-discovery");
		defaultMap.put("cluster.name", "prepack");
		defaultMap.put("cluster.password", "prepack");
		defaultMap.put("host.port", "5722");
		defaultMap.put("port.auto.increment", "false");
		return defaultMap;
	}
}
