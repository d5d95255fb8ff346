/*
 * Turns a properties source into a Hazelcast configuration of type C. Every property name it reads
 * sits in a key field that starts as a ConfigKeys constant and can be replaced through the fluent
 * setters before build(). A static map, shared by every builder of every subclass, holds fallback
 * property maps keyed by config-file path. Subclasses fill it from static initializers and read it
 * through loadDefaultProperties when neither a file nor a classpath resource could be loaded.
 * Helpers pick a local IPv4 address, either the first usable one or one from a named interface.
 */
package com.ericsson.cms.neptune.cluster.config;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public abstract class AbstractConfigBuilder<C> {
	/**
	 * Hazelcast property name that receives the value read under initialWaitKey.
	 */
	protected static final String PROP_INITIAL_WAIT_SECONDS = "hazelcast.initial.wait.seconds";	
	protected static final String DEFAULT_DNS_NAME =  "app-nodes.service";
	protected static final String DEFAULT_CONTENT_SERVER_DNS_NAME =  "ct-nodes.service";
	protected static final String TCPIP = "tcpip";
	
	/**
	 * Used both as the source to load and as the lookup key into the default-properties map. It is
	 * null in the private instances that subclasses create only to register defaults.
	 */
	protected String configFile;
	protected String portKey;
	protected String discoveryTypeKey;
	protected String multicastIpKey;
	protected String multicastPortKey;
	protected String unicastHostsKey;
	protected String hostKey;
	protected String interfaceKey;
	protected String clusterNameKey;
	protected String clusterPasswordKey;
	protected String initialWaitKey;
	protected String autoIncrementKey;
	
	/**
	 * -1 means no port was chosen; ConfigBuilder applies a port only when the value is greater
	 * than -1.
	 */
	protected int defaultPort = -1;
	protected boolean isPortAutoIncrement = true;
	
	/**
	 * Static, so shared by all instances and both subclasses. Registering the same path again
	 * replaces the earlier map; for example, neptune and workflow paths registered by both
	 * subclasses end up with whichever static initializer ran last.
	 */
	protected static Map<String, Map<String, String>> registerDefaultComponentProps = new LinkedHashMap<>();
	
    /**
     * Each key starts at its ConfigKeys default so the setters below can override it per instance
     * without affecting others.
     */
    public AbstractConfigBuilder(String configFile) {
        super();
        this.portKey = ConfigKeys.HAZELCAST_PORT;
        this.discoveryTypeKey = ConfigKeys.HAZELCAST_DISCOVERY_TYPE;
        this.multicastIpKey = ConfigKeys.HAZELCAST_MULTICAST_IP;
        this.multicastPortKey = ConfigKeys.HAZELCAST_MULTICAST_PORT;
        this.unicastHostsKey = ConfigKeys.HAZELCAST_TCPIP_HOSTS;
        this.hostKey = ConfigKeys.HAZELCAST_HOST_IP;
        this.interfaceKey = ConfigKeys.HAZELCAST_HOST_INTERFACE;
        this.clusterNameKey = ConfigKeys.HAZELCAST_CLUSTER_NAME;
        this.clusterPasswordKey = ConfigKeys.HAZELCAST_CLUSTER_PASSWORD;
        this.initialWaitKey = ConfigKeys.HAZELCAST_INITIAL_WAIT;
        this.autoIncrementKey = ConfigKeys.HAZELCAST_PORT_AUTO_INCREMENT;
        this.configFile = configFile;
    }
    
    /**
     * The setters return this for chaining and must run before createDefaultProps,
     * registerDefaultProps or build. Those methods capture the key names current at call time, so
     * renaming a key afterwards makes lookups miss the stored entries.
     */
    public AbstractConfigBuilder<C> portKey(String portKey) {
        this.portKey = portKey;
        return this;
    }
    
    public AbstractConfigBuilder<C> discoveryTypeKey(String discoveryTypeKey) {
        this.discoveryTypeKey = discoveryTypeKey;
        return this;
    }
    
    public AbstractConfigBuilder<C> multicastIpKey(String multicastIpKey) {
        this.multicastIpKey = multicastIpKey;
        return this;
    }
    
    public AbstractConfigBuilder<C> multicastPortKey(String multicastPortKey) {
        this.multicastPortKey = multicastPortKey;
        return this;
    }
    
    public AbstractConfigBuilder<C> unicastHostsKey(String unicastHostsKey) {
        this.unicastHostsKey = unicastHostsKey;
        return this;
    }
    
    public AbstractConfigBuilder<C> hostKey(String hostKey) {
        this.hostKey = hostKey;
        return this;
    }
    
    public AbstractConfigBuilder<C> interfaceKey(String interfaceKey) {
        this.interfaceKey = interfaceKey;
        return this;
    }
    
    public AbstractConfigBuilder<C> clusterNameKey(String clusterNameKey) {
        this.clusterNameKey = clusterNameKey;
        return this;
    }
    
    public AbstractConfigBuilder<C> clusterPasswordKey(String clusterPasswordKey) {
        this.clusterPasswordKey = clusterPasswordKey;
        return this;
    }
    
    public AbstractConfigBuilder<C> initialWaitKey(String initialWaitKey) {
        this.initialWaitKey = initialWaitKey;
        return this;
    }
    
    public AbstractConfigBuilder<C> autoIncrementKey(String autoIncrementKey) {
        this.autoIncrementKey = autoIncrementKey;
        return this;
    }
    
    public AbstractConfigBuilder<C> defaultPort(int defaultPort) {
        this.defaultPort = defaultPort;
        return this;
    }
    
    public AbstractConfigBuilder<C> isPortAutoIncrement(boolean isPortAutoIncrement) {
        this.isPortAutoIncrement = isPortAutoIncrement;
        return this;
    }
	
	public abstract C build() throws IOException;

    /**
     * Walks interfaces and their addresses in enumeration order and returns the first IPv4 address
     * that is not loopback. When none exists it falls back to InetAddress.getLocalHost(), which
     * can itself throw UnknownHostException, an IOException.
     */
    protected InetAddress getAddress() throws IOException {
		for (Enumeration<NetworkInterface> enet = NetworkInterface.getNetworkInterfaces(); enet.hasMoreElements(); ) {
			NetworkInterface ni = enet.nextElement();
			for (Enumeration<InetAddress> eaddr = ni.getInetAddresses(); eaddr.hasMoreElements(); ) {
				InetAddress address = eaddr.nextElement();
				if( address instanceof Inet4Address && !address.isLoopbackAddress() ) {
					return address;
				}
			}
		}
		return InetAddress.getLocalHost();
	}

	protected InetAddress getIPv4AddressByInterface(String iname) {
    	NetworkInterface netInterface = null;
    	// Any exception from the lookup, such as a SocketException or the NullPointerException for
    	// a null name, is handled the same way as an unknown interface name.
    	try {
    		netInterface = NetworkInterface.getByName(iname);
    	} catch( Exception ex ) {
    		// reported as an invalid interface below
    	}
    	
    	if( netInterface == null ) {
    		throw new RuntimeException("Invalid network interface '" + iname + "'");
    	}
    	
		// Returns the first IPv4 address on the interface, loopback included, so naming a loopback
		// interface yields its loopback address. An interface with only IPv6 addresses ends in the
		// exception below.
		for (Enumeration<InetAddress> enetAddresses = netInterface.getInetAddresses(); enetAddresses.hasMoreElements(); ) {
			InetAddress address = enetAddresses.nextElement();
			if(address instanceof Inet4Address) { 
				return address;
			}
		}
		
		throw new RuntimeException("Could not find IPv4 address for network interface " + iname);
	}
	
	/**
	 * Create default properties map of string to string.
	 * If create properties file, this method is a efficient way to create
	 * properties.
	 * 
	 * @param values : the value order
	 * <ul>
	 * <li>0 index: discovery type.</li>
	 * <li>1 index: unicast hosts.</li>
	 * <li>2 index: cluster name.</li>
	 * <li>3 index: cluster password.</li>
	 * <li>4 index: port .</li>
	 * </ul>
	 * 
	 * @return properties map of string to string.
	 */
	protected Map<String, String> createDefaultProps(String... values) {
	    // At least five values are required; a sixth becomes the auto-increment entry, and any
	    // beyond six are ignored. For example, five values give a map of five entries with no
	    // auto-increment key.
	    if (values.length < 5) {
	        throw new IllegalArgumentException( "we need at 5 parmeters for hazelcast setting" );
	    }
	    // LinkedHashMap keeps insertion order. The keys are the key-field values current at this
	    // call.
	    Map<String,String> props = new LinkedHashMap<String,String>();
	    props.put( discoveryTypeKey, values[0] );
	    props.put( unicastHostsKey, values[1] );
	    props.put( clusterNameKey, values[2] );
	    props.put( clusterPasswordKey, values[3] );
	    props.put( portKey, values[4] );

	    if (values.length > 5) {
	        props.put( autoIncrementKey, values[5] );
	    }
	    return props;
	}
	
	/**
	 * Register default properties. It is required if there is no properties file in the host.
	 * The argument key is normally config file absolute path name.
	 * 
	 * @param configKey
	 * @param props
	 * @return this builder
	 */
	protected AbstractConfigBuilder<C> registerDefaultProps(String configKey, Map<String, String> props) {
	    // put replaces any map already registered under the same configKey.
	    registerDefaultComponentProps.put( configKey, props );
	    return this;
	}
	
	/**
	 * Register default properties using current instance cluster configuration
	 * file.
	 * 
	 * @see {@link #registerDefaultProps(String, Map)}
	 * 
	 * @param props
	 * @return this builder
	 */
	public AbstractConfigBuilder<C> registerDefaultProps(Map<String, String> props) {
        registerDefaultComponentProps.put( configFile, props );
        return this;
    }

    /**
     * Stores all six values under the current key names, then registers them under this builder's
     * own configFile.
     */
    public AbstractConfigBuilder<C> registerDefaultProps(String discoveryType, 
            String unicastHosts, 
            String clusterName,
            String clusterPass, 
            String port,
            String autoIncrement) {
        Map<String, String> props = new LinkedHashMap<String, String>();
        props.put( discoveryTypeKey, discoveryType );
        props.put( unicastHostsKey, unicastHosts );
        props.put( clusterNameKey, clusterName );
        props.put( clusterPasswordKey, clusterPass );
        props.put( portKey, port );
        props.put( autoIncrementKey, autoIncrement );
        registerDefaultProps( props );
        return this;
    }
    
    protected void loadDefaultProperties(String path, Properties props) {
        // The lookup is by exact string, so the path passed to build must match the registered key
        // character for character. Otherwise an IllegalArgumentException is thrown.
        Map<String, String> propsMap = registerDefaultComponentProps.get( path );
        if (propsMap != null) {
            // Copies the registered entries into the caller's Properties, which create then reads
            // as if they came from a file.
            props.putAll( propsMap );
        } else {
            throw new IllegalArgumentException("There are no default properties for " + path);
        }
    }
	
}
