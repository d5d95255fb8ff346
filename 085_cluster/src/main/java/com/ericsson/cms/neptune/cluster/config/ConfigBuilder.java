/*
 * Builds a Hazelcast member Config. Properties come from a file, a classpath resource, or defaults
 * registered here for six known paths, tried in that order. If the properties name an XML
 * configuration path, that file alone becomes the result and no other property is applied.
 * Otherwise a bundled classpath XML serves as the base, or an empty Config when it cannot be read.
 * Discovery, port, interfaces, group name and password, and initial wait are then applied in that
 * order, each step changing the same Config.
 */
package com.ericsson.cms.neptune.cluster.config;

import com.ericsson.cms.neptune.cluster.util.AdvancedProperties;
import com.hazelcast.config.ClasspathXmlConfig;
import com.hazelcast.config.Config;
import com.hazelcast.config.FileSystemXmlConfig;
import com.hazelcast.config.TcpIpConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ConfigBuilder extends AbstractConfigBuilder<Config> {
	private static final Logger LOGGER = Logger.getLogger(ConfigBuilder.class);
	
	public static final String PRODUCT_DIR = "/opt/examplecorp/cms/conf";
	public static final String CLUSTER_NEPTUNE =  PRODUCT_DIR + "/neptune/cluster.properties";
	public static final String CLUSTER_NEPTUNE_OAUTH =  PRODUCT_DIR + "/neptune/oauthCluster.properties";
	public static final String CLUSTER_WORKFLOW =  PRODUCT_DIR + "/workflow/cluster.properties";
	public static final String CLUSTER_WATCHFOLDER = PRODUCT_DIR + "/watchfolder/cluster.properties";
	public static final String CLUSTER_FILEUPLOADER = PRODUCT_DIR + "/fileuploader/cluster.properties";
	public static final String CLUSTER_EPG = PRODUCT_DIR + "/epgmgmt/cluster.properties";
	
	static {
	    // Registers six default maps, each with auto-increment "false". The watchfolder and
	    // fileuploader entries use the content-server DNS name instead of the application one.
	    ConfigBuilder config = new ConfigBuilder();
        config.registerDefaultProps( CLUSTER_NEPTUNE,
                config.createDefaultProps( TCPIP, DEFAULT_DNS_NAME, "neptune", "<neptune-cluster-password>", "5950", "false" ));
        config.registerDefaultProps( CLUSTER_NEPTUNE_OAUTH,
                config.createDefaultProps( TCPIP, DEFAULT_DNS_NAME, "oauth_neptune", "<neptune-cluster-password>", "5951", "false" ));
        config.registerDefaultProps( CLUSTER_WORKFLOW,
                config.createDefaultProps( TCPIP, DEFAULT_DNS_NAME, "workflow", "<workflow-cluster-password>", "5712", "false" ));
        config.registerDefaultProps( CLUSTER_WATCHFOLDER,
                config.createDefaultProps( TCPIP, DEFAULT_CONTENT_SERVER_DNS_NAME, "watchfolder", "<watchfolder-cluster-password>", "5952", "false" ));
        config.registerDefaultProps( CLUSTER_FILEUPLOADER,
                config.createDefaultProps( TCPIP, DEFAULT_CONTENT_SERVER_DNS_NAME, "fileuploader", "<fileuploader-cluster-password>", "5953", "false" ));
        config.registerDefaultProps( CLUSTER_EPG,
                config.createDefaultProps( TCPIP, DEFAULT_DNS_NAME, "epg", "<epg-cluster-password>", "6709", "false" ));
	}
	
    /**
     * Not set by the superclass, so every constructor must assign it. Left null,
     * properties.getProperty(null) in create would throw NullPointerException.
     */
    private String xmlConfigPathKey;

    private ConfigBuilder() {
        super( null );
        this.xmlConfigPathKey = ConfigKeys.HAZELCAST_XML_CONFIG_PATH;
    }
    
	public ConfigBuilder(String configFile) {
		super(configFile);
        this.xmlConfigPathKey = ConfigKeys.HAZELCAST_XML_CONFIG_PATH;
	}
	
	public ConfigBuilder(String configFile, Map<String,String> defaultProps) {
		super(configFile);
		registerDefaultProps(defaultProps);
		this.xmlConfigPathKey = ConfigKeys.HAZELCAST_XML_CONFIG_PATH;
	}
	
	/**
	 * Returns the base type, so a chain continuing from here cannot call xmlConfigPathKey again
	 * without a cast.
	 */
	public AbstractConfigBuilder<Config> xmlConfigPathKey(String xmlConfigPathKey) {
	    this.xmlConfigPathKey = xmlConfigPathKey;
	    return this;
	}
	
	private Config create(AdvancedProperties properties) throws IOException {
		String xmlPath = properties.getProperty(xmlConfigPathKey);
    	// An XML path short-circuits everything below: discovery, port, interface and group keys
    	// in the properties are ignored.
    	if( xmlPath != null ) {
    		return new FileSystemXmlConfig(xmlPath);
    	}
    	
    	Config config = null;
    	try {
    		// The bundled resource supplies data-structure settings. Any failure reading it falls
    		// back to a plain Config and logs a warning rather than failing the build.
    		config = new ClasspathXmlConfig(ConfigBuilder.class.getClassLoader(), "com/ericsson/cms/neptune/cluster/config/hazelcast-datastructure.xml");
    	} catch (Exception e) {
    		LOGGER.warn("cannot read internal data structure configuration, use default, error: " + e); 
    		config = new Config();
    	}
    	    	
		configureClusterDiscovery(config, properties);
		configurePort(properties, config);
		configureInterfaces(config, properties);
		configureClusterName(config, properties);
		configureInitialWait(config, properties);
		return config;
   	}
	
	private void configurePort(AdvancedProperties properties, Config config) {
		// With the default of -1 and no port property, the port from the base Config is kept.
		int port = properties.getInt(portKey, defaultPort);
		
		if (port > -1) {
			config.getNetworkConfig().setPort(port);
		}
		
		String autoIncrementStr = properties.getProperty( autoIncrementKey );
		if (StringUtils.isNotBlank( autoIncrementStr)) {
	        // Writes the instance field, so a reused builder keeps the last parsed value.
	        // Boolean.parseBoolean treats anything other than "true" in any case as false, so
	        // "yes" disables auto-increment.
	        isPortAutoIncrement = Boolean.parseBoolean( autoIncrementStr );
	    }
		
		config.getNetworkConfig().setPortAutoIncrement(isPortAutoIncrement);
	}
	
	private void configureInitialWait(Config config, Properties properties) throws IOException {
		String wait = properties.getProperty(initialWaitKey);
		if( StringUtils.isNotBlank(wait)) {
			config.setProperty(PROP_INITIAL_WAIT_SECONDS, wait);
		}
	}
	
	private void configureClusterName(Config config, Properties properties) throws IOException {
		String name = properties.getProperty(clusterNameKey);
		if( name != null ) {
			LOGGER.debug("Cluster name " + name);
			config.getGroupConfig().setName(name);	
		}
		
		String password = properties.getProperty(clusterPasswordKey);
		if( password != null ) {		
			config.getGroupConfig().setPassword(password);
		}
	}
	
	private void configureInterfaces(Config config, Properties properties) throws IOException {
		// Clears interfaces inherited from the base XML so only the properties decide them.
		config.getNetworkConfig().getInterfaces().clear();

		String host = properties.getProperty(hostKey);
		String netInterface = properties.getProperty(interfaceKey);
		
		// host.ip takes precedence over host.interface. Its entries are split on commas or
		// semicolons and trimmed, and each non-blank one becomes an interface. A value made only
		// of separators still enables interfaces with an empty list.
		if( !StringUtils.isBlank( host )) {
			StringTokenizer stringTokenizer = new StringTokenizer(host, ",;");
			while (stringTokenizer.hasMoreTokens()) {
			    String token = stringTokenizer.nextToken().trim();
			    if(StringUtils.isNotBlank(token)) {
			        config.getNetworkConfig().getInterfaces().addInterface(token);
			        LOGGER.debug("Added interface " + token);
			    }
			}
			config.getNetworkConfig().getInterfaces().setEnabled(true);
		} else if( !StringUtils.isBlank( netInterface ) ) {
			// The named interface is reduced to its first IPv4 address; an unknown name or one
			// with no IPv4 address throws RuntimeException. When neither property is set, the
			// enabled flag from the base Config is left unchanged.
			String ip = getIPv4AddressByInterface( netInterface ).getHostAddress();
			config.getNetworkConfig().getInterfaces().addInterface(ip);
			LOGGER.debug("Added interface " + ip);
			config.getNetworkConfig().getInterfaces().setEnabled(true);
		}
	}

	
	private void configureClusterDiscovery(Config config, Properties properties) {
		String discoveryType = properties.getProperty(discoveryTypeKey);
		LOGGER.debug("Hazelcast discovery type: " + discoveryType);
		
		
		// Only "MULTICAST", in any case, selects multicast. Any other value, including a missing
		// one, selects TCP/IP.
		if( "MULTICAST".equalsIgnoreCase(discoveryType) ) {
			configureMulticastDiscovery(config, properties);
		} else {
			configureTcpIpDiscovery(config, properties);
		}
	}
	
	private void configureMulticastDiscovery(Config config, Properties properties) {
		LOGGER.debug("Configuring multicast cluster discovery.");
		config.getNetworkConfig().getJoin().getMulticastConfig().setEnabled(true);
		config.getNetworkConfig().getJoin().getTcpIpConfig().setEnabled(false);
		
		String ip = properties.getProperty(multicastIpKey);
	    if( ip != null ) {
	    	config.getNetworkConfig().getJoin().getMulticastConfig().setMulticastGroup(ip);
	    	LOGGER.debug("Cluster multicast group: " + ip);
	    }
	    
	    String port = properties.getProperty(multicastPortKey);
	    if( port != null ) {	    	
	    	// A non-numeric value throws NumberFormatException out of build.
	    	config.getNetworkConfig().getJoin().getMulticastConfig().setMulticastPort(Integer.parseInt(port));
	    	LOGGER.debug("Cluster multicast port: " + port);
	    }
	}
	
	private void configureTcpIpDiscovery(Config config, Properties properties) {
		LOGGER.debug("Configuring TCP/IP cluster discovery.");
		
		config.getNetworkConfig().getJoin().getMulticastConfig().setEnabled(false);
		config.getNetworkConfig().getJoin().getTcpIpConfig().setEnabled(true);
		
		// Members are appended to whatever the base XML already listed, as bare IP addresses
		// without a port. Each DNS record of a host name becomes a separate member. Without hosts,
		// TCP/IP is still enabled with only the inherited members.
		TcpIpConfig tcpip = config.getNetworkConfig().getJoin().getTcpIpConfig();
		String hosts = properties.getProperty(unicastHostsKey);
		if( hosts != null ) {
			StringTokenizer tkz = new StringTokenizer(hosts, ",; ");
			while( tkz.hasMoreTokens() ) {
				String host = tkz.nextToken();
				
				try {
					if( StringUtils.isNotBlank(host)) {
						LOGGER.debug("Adding host: " + host);
						InetAddress[] ias = InetAddress.getAllByName(host);
					  
						for( InetAddress iAddr : ias ) {
							String addr = iAddr.getHostAddress();
							LOGGER.debug("Adding " + host + " address: " + addr);
							tcpip.addMember(addr);
						}
					}
					
				} catch( UnknownHostException ex ) {
					// An unresolvable host aborts the build; the UnknownHostException is not kept
					// as the cause.
					throw new RuntimeException("Unknown host: " + host);
				}
			}
		}
	}


	@Override
	public Config build() throws IOException {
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
