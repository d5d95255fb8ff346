/*
 * Shared constants: absolute paths of a cluster properties file and a Hazelcast XML file, a
 * default TCP port kept as a string, and key names for host, discovery, multicast, TCP/IP host,
 * cluster name, password and initial-wait settings.
 */
package com.ericsson.cms.prepack.cache.constants;

public class DistributedCacheConstants {
	public static final String HZCAST_CONFIG_PROPERTY = "/opt/sysavio/cms/conf/prepack/cluster.properties";
	public static final String HZCAST_MAP_CONFIG_XML = "/opt/sysavio/cms/conf/prepack/hazelcast.xml";
	
	/**
	 * Kept as a String, so a caller that needs a number must parse it.
	 */
	public static final String DEFAULT_TCP_PORT="5722";	
	public static final String HAZELCAST_PORT = "host.port" ;
	public static final String HAZELCAST_DISCOVERY_TYPE ="discovery.type";
	public static final String HAZELCAST_MULTICAST_GROUP ="multicast.ip";
	public static final String HAZELCAST_MULTICAST_PORT ="multicast.port";
	public static final String HAZELCAST_PORT_AUTO_INCREASE ="port.auto.increment";
	public static final String HAZELCAST_TCPIP_HOSTS ="tcpip.hosts";
	public static final String HAZELCAST_HOST_IP="host.ip";
	public static final String HAZELCAST_HOST_INTERFACE="host.interface";
	public static final String HAZELCAST_CLUSTER_NAME="cluster.name";
	public static final String HAZELCAST_CLUSTER_PASSWORD="cluster.password";
	public static final String HAZELCAST_INITIAL_WAIT="initial.wait";
	
	public static final String CLUSTER_MEMBERS = "CLUSTER_MEMBERS";


}
