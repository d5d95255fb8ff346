/*
 * Builds a Hazelcast member Config and client credentials from a properties set loaded fresh on
 * every call. The set is read from the file system first, then from the classpath under the same
 * name, then filled with built-in defaults. createClusterConfig parses the given XML file and then
 * overrides parts of it from the properties, in a fixed order: port, class loader, join mode,
 * bound interfaces, group name and password, initial wait. createClientProperty uses only the
 * group name and password.
 */
package com.ericsson.cms.prepack.cache.utilities;

import com.hazelcast.client.ClientProperties;
import com.hazelcast.config.Config;
import com.hazelcast.config.TcpIpConfig;
import com.hazelcast.config.XmlConfigBuilder;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class ClusterConfiguration {

	private static final Logger LOGGER = Logger.getLogger(ClusterConfiguration.class);

	/**
	 * The same name is tried first as a file path and then as a classpath resource.
	 */
	private static final String HAZELCAST_PROPERTY_FILE = "/opt/sysavio/cms/conf/prepack/cluster.properties";

	private ClusterConfiguration() {
	}

	public static Config createClusterConfig(String mapConfigPath)
			throws IOException {
		// Loaded on every call, so edits to the source take effect on the next config build.
		Properties properties = loadHazelcastProperty();
		// Set before the config is built, so Hazelcast logs through log4j.
		System.setProperty("hazelcast.logging.type", "log4j");
		Config config = new XmlConfigBuilder(mapConfigPath).build();
		// Boolean.valueOf(null) is false, so a missing key turns auto-increment off; a non-numeric
		// host.port throws NumberFormatException out of this method.
		config.setPortAutoIncrement(Boolean.valueOf(properties
				.getProperty("port.auto.increment")));
		config.setPort(Integer.parseInt(properties
				.getProperty("host.port", "5722")));
		// The steps below change the parsed XML. Interfaces are always cleared and rebuilt, and
		// both join flags are always set. Group and wait settings change only when their keys are
		// present.
		configureMapStore(config);
		configureClusterDiscovery(config, properties);
		configureClusterHost(config, properties);
		configureClusterName(config, properties);
		configureInitialWait(config, properties);
		return config;
	}

	public static ClientProperties createClientProperty() throws IOException {
		Properties properties = loadHazelcastProperty();
		// If the keys are missing from a source that did load, null name and password are passed
		// on.
		ClientProperties prop = ClientProperties.createBaseClientProperties(properties
						.getProperty("cluster.name"),
				properties.getProperty("cluster.password"));

		return prop;
	}

	private static void configureMapStore(Config config) {
		// Hazelcast loads classes named in its config through the loader that loaded this class.
		config.setClassLoader(ClusterConfiguration.class.getClassLoader());
	}

	private static void configureInitialWait(Config config, Properties properties)
			throws IOException {
		String wait = properties.getProperty("initial.wait");
		// The value is passed as a string without checking; without the key, Hazelcast keeps its
		// own default.
		if (wait != null) {
			config.setProperty("hazelcast.initial.wait.seconds", wait);
		}
	}

	private static void configureClusterName(Config config,
			Properties properties) throws IOException {
		// Name and password are checked separately; a missing key keeps the value from the XML.
		String name = properties.getProperty("cluster.name");
		if (name != null) {
			LOGGER.debug(new StringBuilder("Cluster name ").append(name)
					.toString());
			config.getGroupConfig().setName(name);
		}
		String password = properties.getProperty("cluster.password");
		if (password != null) {
			config.getGroupConfig().setPassword(password);
		}
	}

	private static void configureClusterHost(Config config,
            Properties properties) throws IOException {
		// Cleared first, so interfaces listed in the XML never survive; only the ones added below
		// remain.
		config.getNetworkConfig().getInterfaces().clear();
		String host = properties.getProperty("host.ip");
		// Precedence: the host.ip list, then the first non-loopback IPv4 of host.interface, then
		// the first non-loopback IPv4 of any interface.
		if (host == null || "".equals(host.trim())) {
			LOGGER.warn("Host IP address not provided");
			String netInterface = properties.getProperty("host.interface");
			String hostip = "";
			if (netInterface != null && !"".equals(netInterface.trim())) {
				hostip = getAddressByInterface(netInterface).getHostAddress();
			} else {
				hostip = getAddress().getHostAddress();
				LOGGER.warn("Setting default host");
			}
			config.getNetworkConfig().getInterfaces().addInterface(hostip);
			LOGGER.debug(new StringBuilder("Cluster host ").append(hostip)
					.toString());
		} else {
			// For example "x, y; " yields x and y: tokens are trimmed, and the whitespace-only
			// last token is skipped.
			StringTokenizer stringTokenizer = new StringTokenizer(host, ",;");
			while (stringTokenizer.hasMoreTokens()) {
				String token = stringTokenizer.nextToken().trim();
				if (!"".equals(token)) {
					config.getNetworkConfig().getInterfaces()
							.addInterface(token);
				}
			}
			LOGGER.debug(new StringBuilder("Cluster host ").append(host)
					.toString());
		}
		// Enabled in every branch, even when host.ip held only separators and nothing was added.
		config.getNetworkConfig().getInterfaces().setEnabled(true);
	}

	private static void configureClusterDiscovery(Config config,
			Properties properties) {
		String discoveryType = properties.getProperty("discovery.type");
		LOGGER.debug(new StringBuilder().append("Hazelcast discovery type: ")
				.append(discoveryType).toString());

		// Any other value, including a missing key, selects multicast; the match ignores case.
		if ("tcpip".equalsIgnoreCase(discoveryType)) {
			configureTcpIpDiscovery(config, properties);
		} else {
			// Each mode sets both join flags, so exactly one join method is enabled.
			configureMulticastDiscovery(config, properties);
		}
	}

	private static void configureMulticastDiscovery(Config config,
			Properties properties) {
		LOGGER.debug("Configuring multicast cluster discovery.");

		// enable multicast
		config.getNetworkConfig().getJoin().getMulticastConfig()
				.setEnabled(true);

		// disable tcp ip
		config.getNetworkConfig().getJoin().getTcpIpConfig().setEnabled(false);

		// A missing group or port keeps the value from the XML.
		String ip = properties.getProperty("multicast.ip");
		if (ip != null) {
			config.getNetworkConfig().getJoin().getMulticastConfig()
					.setMulticastGroup(ip);
			LOGGER.debug(new StringBuilder().append("Cluster multicast group: ")
					.append(ip).toString());
		}

		String port = properties.getProperty("multicast.port");
		if (port != null) {
			config.getNetworkConfig().getJoin().getMulticastConfig()
					.setMulticastPort(Integer.parseInt(port));
			LOGGER.debug(new StringBuilder().append("Cluster multicast port: ")
					.append(port).toString());
		}
	}

	private static void configureTcpIpDiscovery(Config config,
			Properties properties) {
		LOGGER.debug("Configuring TCP/IP cluster discovery.");

		// disable multicast
		config.getNetworkConfig().getJoin().getMulticastConfig()
				.setEnabled(false);

		// enable tcp ip
		config.getNetworkConfig().getJoin().getTcpIpConfig().setEnabled(true);

		TcpIpConfig tcpip = config.getNetworkConfig().getJoin()
				.getTcpIpConfig();

		// Hosts are split on commas, semicolons and spaces. A failed addMember is logged and
		// skipped, so one bad entry does not stop the others.
		String hosts = properties.getProperty("tcpip.hosts");
		if (hosts != null) {
			StringTokenizer tkz = new StringTokenizer(hosts, ",; ");
			while (tkz.hasMoreTokens()) {
				String host = tkz.nextToken().trim();
				try {
					if (!"".equals(host)) {
						LOGGER.debug(new StringBuilder().append(
								"Adding host: ").append(host).toString());
						tcpip.addMember(host);
					}
				} catch (Exception ex) {
					LOGGER.error(new StringBuilder().append("Could not add host: ").append(
							host).toString(), ex);
				}
			}
		}
	}

	/**
	 * Returns the first non-loopback IPv4 address in the order the platform lists interfaces, or
	 * the local host address if there is none.
	 */
	private static InetAddress getAddress() throws IOException {
		for (Enumeration<NetworkInterface> ifaces = NetworkInterface
				.getNetworkInterfaces(); ifaces.hasMoreElements();) {
			NetworkInterface iface = ifaces.nextElement();
			for (Enumeration<InetAddress> iaddrs = iface.getInetAddresses(); iaddrs
					.hasMoreElements();) {
				InetAddress iaddr = iaddrs.nextElement();
				if (iaddr instanceof Inet4Address) {
					if (!iaddr.isLoopbackAddress()) {
						return iaddr;
					}
				}
			}
		}
		return InetAddress.getLocalHost();
	}

	private static InetAddress getAddressByInterface(String iname)
			throws IOException {
		// NetworkInterface.getByName returns null for an unknown name; the local host address is
		// used then.
		NetworkInterface netInterface = NetworkInterface.getByName(iname);
		if (netInterface == null) {
			LOGGER.warn(new StringBuilder().append("Unknown interface ")
					.append(iname).toString());
			return InetAddress.getLocalHost();
		}
		InetAddress inetAddress;

		// The same search as getAddress, limited to the named interface; if it has no such
		// address, the local host address is returned.
		for (Enumeration<InetAddress> inetAddresses = netInterface
				.getInetAddresses(); inetAddresses.hasMoreElements();) {
			inetAddress = inetAddresses.nextElement();
			if (inetAddress instanceof Inet4Address) {
				if (!inetAddress.isLoopbackAddress()) {
					LOGGER.info(new StringBuilder().append(
							"getAddressByInterface(").append(iname).append(
							") ").append(inetAddress).toString());
					return inetAddress;
				}
			}
		}

		return InetAddress.getLocalHost();
	}

	/**
	 * Each call returns a new Properties object, so callers never share or change each other's
	 * settings.
	 */
	private static Properties loadHazelcastProperty() {
		Properties properties = new Properties();
		if (!DistributedCacheUtil.loadPropertyFromFileSystem(properties,
				HAZELCAST_PROPERTY_FILE)) {

			LOGGER.info(new StringBuilder()
					.append("Could not load settings from file '")
					.append(HAZELCAST_PROPERTY_FILE)
					.append("'. Will try loading from classpath.").toString());

			if (!DistributedCacheUtil.loadPropertyFromClassPath(properties,
					HAZELCAST_PROPERTY_FILE)) {
				LOGGER.info(new StringBuilder().append(
						"Could not load settings from class path '").append(
						HAZELCAST_PROPERTY_FILE).toString());
				// Defaults are used only when both loads fail; a source that loads but lacks keys
				// gets no defaults from here.
				setDefaultProperties(properties);
			}
		}
		return properties;
	}

	/**
	 * Supplies every key the builders read except initial.wait and tcpip.hosts.
	 */
	private static void setDefaultProperties(Properties properties) {
		properties.put("cluster.name", "prepack");
		properties.put("cluster.password", "prepack");
		properties.put("host.ip", "192.168.*.*");
		properties.put("port.auto.increment", "false");
		properties.put("host.port", "5722");
		properties.put("discovery.type", "multicast");
		properties.put("multicast.ip", "224.0.0.3");
		properties.put("multicast.port", "60003");
	}
}
