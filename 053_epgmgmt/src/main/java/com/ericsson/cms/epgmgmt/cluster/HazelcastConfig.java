/*
 * Builds the Hazelcast Config for the EPG cluster by reading a properties file under the product
 * directory and telling ConfigBuilder which property key holds each cluster setting.
 */
package com.ericsson.cms.epgmgmt.cluster;

import com.ericsson.cms.neptune.cluster.config.ConfigBuilder;
import com.hazelcast.config.Config;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HazelcastConfig {
	private static Logger log = LoggerFactory.getLogger(HazelcastConfig.class);

	public Config toConfig() throws IOException {
		// The product directory comes from the com.sysavio.cms.product.dir system property and
		// falls back to /opt/sysavio/cms when it is unset, which gives
		// /opt/sysavio/cms/conf/epgmgmt/cluster.properties.
		final String hazelcastConfigFilePath = System.getProperty("com.sysavio.cms.product.dir", "/opt/sysavio/cms") + "/conf/epgmgmt/cluster.properties";
		log.debug("Using configuration file for Hazelcast in EPG: {}",
				hazelcastConfigFilePath);
		ConfigBuilder hazelcastConfigBuilder = new ConfigBuilder(
				hazelcastConfigFilePath);
		// Each call names the key in the properties file that holds one setting; build() then
		// produces the Config from those keys.
		hazelcastConfigBuilder.xmlConfigPathKey("xml.config.path")
				.portKey("host.port").discoveryTypeKey("discovery.type")
				.multicastIpKey("multicast.ip")
				.multicastPortKey("multicast.port")
				.unicastHostsKey("tcpip.hosts").hostKey("host.ip")
				.interfaceKey("host.interface").clusterNameKey("cluster.name")
				.clusterPasswordKey("cluster.password")
				.autoIncrementKey("port.auto.increment");
		return hazelcastConfigBuilder.build();
	}

}
