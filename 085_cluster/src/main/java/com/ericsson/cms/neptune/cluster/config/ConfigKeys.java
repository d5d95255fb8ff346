/*
 * Default property names read by the configuration builders. Each builder copies these into its
 * key fields, and the fluent setters can replace them per instance. Default maps registered by the
 * builders are stored under the key names in effect when the map was built, which normally are
 * these.
 */
package com.ericsson.cms.neptune.cluster.config;

public interface ConfigKeys {
	public static final String HAZELCAST_DISCOVERY_TYPE = "discovery.type";
	public static final String HAZELCAST_HOST_IP = "host.ip"; 
	public static final String HAZELCAST_HOST_INTERFACE = "host.interface";
	public static final String HAZELCAST_PORT = "host.port";
	public static final String HAZELCAST_MULTICAST_IP = "multicast.ip";
	public static final String HAZELCAST_MULTICAST_PORT = "multicast.port";
	public static final String HAZELCAST_TCPIP_HOSTS = "tcpip.hosts";
	public static final String HAZELCAST_CLUSTER_NAME = "cluster.name";
	public static final String HAZELCAST_CLUSTER_PASSWORD = "cluster.password";
	public static final String HAZELCAST_INITIAL_WAIT = "initial.wait";
	public static final String HAZELCAST_PORT_AUTO_INCREMENT = "port.auto.increment";
	/**
	 * Read only by ConfigBuilder; when present, the named XML file replaces every other setting.
	 */
	public static final String HAZELCAST_XML_CONFIG_PATH = "xml.config.path";
}
