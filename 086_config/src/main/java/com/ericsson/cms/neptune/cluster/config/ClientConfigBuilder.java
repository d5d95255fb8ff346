/*
 * Builds a Hazelcast client configuration from a properties file. If that file cannot be loaded,
 * it uses the defaults registered under the same path instead. A static block registers defaults
 * for three cluster property files. build() loads the properties and hands them to create(), which
 * chooses a fixed TCP/IP address or Kubernetes discovery. create() then sets the required group
 * name and password and an optional initial wait.
 */
package com.ericsson.cms.neptune.cluster.config;

import com.ericsson.cms.neptune.cluster.util.AdvancedProperties;
import com.hazelcast.client.config.ClientConfig;

import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

public class ClientConfigBuilder extends AbstractConfigBuilder<ClientConfig> {
    private static final Logger LOGGER = Logger.getLogger(ClientConfigBuilder.class);

    public static final String NEPTUNE = "neptune";

    static {
        // Runs once when the class loads. The instance has no config file and is used only to call
        // the registration methods.
        ClientConfigBuilder config = new ClientConfigBuilder();
        config.registerDefaultProps("/opt/sysavio/cms/conf/neptune/cluster.properties", config.createDefaultProps("KUBERNETES",
                "cms-metadata-manager-discovery", NEPTUNE, NEPTUNE,
                "5950"));
        config.registerDefaultProps("/opt/sysavio/cms/conf/neptune/oauthCluster.properties",
                config.createDefaultProps("KUBERNETES", "oauth-discovery", "oauth_neptune",
                        NEPTUNE, "5951"));
        config.registerDefaultProps("/opt/sysavio/cms/conf/workflow/cluster.properties",
                config.createDefaultProps("KUBERNETES", "workflow-discovery", "workflow",
                        "workflow", "5712"));
    }

    private ClientConfigBuilder() {
        super(null);
    }

    public ClientConfigBuilder(String configFile) {
        super(configFile);
    }

    public ClientConfigBuilder(String configFile, Map<String, String> defaultProps) {
        super(configFile);
        registerDefaultProps(defaultProps);
    }

    private ClientConfig create(AdvancedProperties properties) {
        final ClientConfig config = new ClientConfig();
        // Kubernetes discovery, unless the settings name the plain member list (discovery.type=tcpip).
        if (TCPIP.equalsIgnoreCase(properties.getProperty(discoveryTypeKey))) {
            // The whole hosts value and the port form a single address, so hosts "node1" and port
            // "5950" give "node1:5950".
            config.getNetworkConfig().addAddress(properties.getProperty(unicastHostsKey) + ":" + properties.getProperty(portKey));
        } else {
            configureKubernetesDiscovery(config, properties);
        }
        // Called on both branches, so a missing name or password fails every build, whichever
        // discovery type is chosen.
        configureClusterName(config, properties);
        configureInitialWait(config, properties);
        return config;
    }

    private void configureInitialWait(ClientConfig config, Properties properties) {
        String wait = properties.getProperty(initialWaitKey);
        // A missing or blank wait leaves the Hazelcast setting unset rather than writing an empty
        // value.
        if (StringUtils.isNotBlank(wait)) {
            config.setProperty("hazelcast.initial.wait.seconds", wait);
        }
    }

    private void configureClusterName(ClientConfig config, Properties properties) {
        String name = properties.getProperty(clusterNameKey);
        // Validate.notEmpty throws IllegalArgumentException for a null or empty name, so build()
        // fails instead of returning a config without a group.
        Validate.notEmpty(name, clusterNameKey + " cannot be empty");
        LOGGER.debug("Cluster name " + name);
        config.getGroupConfig().setName(name);

        String password = properties.getProperty(clusterPasswordKey);
        Validate.notEmpty(password, clusterPasswordKey + " cannot be empty");
        config.getGroupConfig().setPassword(password);
    }

    @Override
    public ClientConfig build() {
        AdvancedProperties props = new AdvancedProperties();
        // The config file's own settings if it exists, else the defaults registered for it.
        if (!props.loadFromFile(configFile)) {
            loadDefaultProperties(configFile, props);
        }
        return create(props);
    }

    private void configureKubernetesDiscovery(ClientConfig config, Properties properties) {
        config.getNetworkConfig()
                .getKubernetesConfig().setEnabled(true)
                .setProperty("service-dns", getK8sServiceDNS(properties.getProperty(unicastHostsKey)))
                .setProperty("resolve-not-ready-addresses", "true")
                .setProperty("service-port", properties.getProperty(portKey));

    }

    private String getK8sServiceDNS(String serviceName) {
        // With neither environment variable set, service "workflow-discovery" becomes
        // "workflow-discovery.mkcms.svc.cluster.local". A blank variable counts as unset.
        String namespace = StringUtils.isNotBlank(System.getenv("KUBERNETES_NAMESPACE")) ? System.getenv("KUBERNETES_NAMESPACE") : "mkcms";
        String clusterDomain = StringUtils.isNotBlank(System.getenv("KUBERNETES_CLUSTER_DOMAIN")) ? System.getenv("KUBERNETES_CLUSTER_DOMAIN") : "cluster.local";
        return String.join(".", serviceName, namespace, "svc", clusterDomain);
    }
}
