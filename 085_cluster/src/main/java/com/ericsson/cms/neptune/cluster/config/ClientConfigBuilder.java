/*
 * Builds a Hazelcast ClientConfig from a properties file, a classpath resource of the same name,
 * or registered defaults, tried in that order. The port, unicast hosts, cluster name and password
 * come from the properties. Each host is resolved through DNS and every resulting address is added
 * as address:port, and localhost is used when no address was added. Initial wait is optional.
 */
package com.ericsson.cms.neptune.cluster.config;

import com.ericsson.cms.neptune.cluster.util.AdvancedProperties;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.client.config.ClientNetworkConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

public class ClientConfigBuilder extends AbstractConfigBuilder<ClientConfig> {
	private static final Logger LOGGER = Logger.getLogger(ClientConfigBuilder.class);

	private static final String CLUSTER_NEPTUNE = "/opt/examplecorp/cms/conf/neptune/cluster.properties";
	private static final String CLUSTER_WORKFLOW = "/opt/examplecorp/cms/conf/workflow/cluster.properties";

	static {
	    // A throwaway instance with a null configFile, used only to build maps with the default
	    // key names. Five values are given, so these defaults carry no auto-increment entry.
	    ClientConfigBuilder config = new ClientConfigBuilder();
	    config.registerDefaultProps( CLUSTER_NEPTUNE,
	            config.createDefaultProps( TCPIP, DEFAULT_DNS_NAME, "neptune", "<neptune-cluster-password>", "5950" ));
	    config.registerDefaultProps( CLUSTER_WORKFLOW,
	            config.createDefaultProps( TCPIP, DEFAULT_DNS_NAME, "workflow", "<workflow-cluster-password>", "5712" ));
	}
	
	private ClientConfigBuilder() {
	    super( null );
	}
    
	public ClientConfigBuilder(String configFile) {
		super(configFile);
	}
	
	public ClientConfigBuilder(String configFile, Map<String, String> defaultProps) {
		super(configFile);
		registerDefaultProps(defaultProps);
	}
	
	private ClientConfig create(AdvancedProperties properties) throws IOException {
		ClientConfig config = new ClientConfig();
		
		configureClusterHost(config, properties);
		configureClusterName(config, properties);
		configureInitialWait(config, properties);
		return config;
   	}
	
	private void configureInitialWait(ClientConfig config, Properties properties) {
		String wait = properties.getProperty(initialWaitKey);
		// A missing or blank value leaves the Hazelcast default wait untouched.
		if( StringUtils.isNotBlank(wait)) {
			config.setProperty(PROP_INITIAL_WAIT_SECONDS, wait);
		}
	}
	
	private void configureClusterName(ClientConfig config, Properties properties) {
		String name = properties.getProperty(clusterNameKey);
		// Name and password are mandatory here. Validate.notEmpty throws IllegalArgumentException
		// carrying the key name when either is missing or empty.
		Validate.notEmpty(name, clusterNameKey + " cannot be empty");
		LOGGER.debug("Cluster name " + name);
		config.getGroupConfig().setName(name);
		
		String password = properties.getProperty(clusterPasswordKey);
		
		Validate.notEmpty(password, clusterPasswordKey + " cannot be empty");
		config.getGroupConfig().setPassword(password);
	}
	
	private void configureClusterHost(ClientConfig config, AdvancedProperties properties) throws IOException {
		int port = properties.getInt(portKey, "port number");
		String hosts = properties.getProperty(unicastHostsKey);
		ClientNetworkConfig netConfig = config.getNetworkConfig();
		if( hosts != null ) {
			// Hosts may be separated by commas, semicolons or spaces; "a,b c" yields three tokens.
			StringTokenizer tkz = new StringTokenizer(hosts, ",; ");
			while( tkz.hasMoreTokens() ) {
				String host = tkz.nextToken();
				
				try {
					if( StringUtils.isNotBlank(host)) {
						LOGGER.debug("Adding host: " + host);
						// Every address a name resolves to becomes its own entry. A DNS name with
						// two records and port 5950 adds two addresses, each ending in ":5950".
						InetAddress[] ias = InetAddress.getAllByName(host);
					  
						for( InetAddress iAddr : ias ) {
							String addr = iAddr.getHostAddress() + ":" + port;
							LOGGER.debug("Adding " + host + " address: " + addr);
							netConfig.addAddress(new String[] { addr });
						}
					}
					
				} catch( UnknownHostException ex ) {
					// A single unresolvable host aborts the whole build; the original exception is
					// not kept as the cause.
					throw new RuntimeException("Unknown host: " + host);
				}
			}
		}
		// Reached when no hosts are configured or none yielded an address; localhost is added
		// without a port.
		if( netConfig.getAddresses().isEmpty() ) {
			netConfig.addAddress(new String[] { "localhost" } );
		}
	}

	@Override
	public ClientConfig build() throws IOException {
		AdvancedProperties props = new AdvancedProperties();
		if( !props.loadFromFile(configFile) ) {
			LOGGER.info("Could not load settings from file '" + configFile + "'. Will try loading from classpath.");
			if( !props.loadFromClassPath(configFile) ) {
				LOGGER.info("Could not load settings from class path '" + configFile + "'. Will use default settings.");
				loadDefaultProperties(configFile, props);
			}
		}
		
		return create(props);
	}
	
}
