package com.ericsson.cms.sites.monitoring.mediafirst;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.sites.monitoring.common.IStatusListener;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryThread;
import com.ericsson.cms.sites.monitoring.common.SingleTaskTimer;
import com.ericsson.cms.sites.monitoring.config.ConfigurationException;
import com.ericsson.cms.sites.monitoring.config.ConfigurationManager;
import com.ericsson.cms.sites.monitoring.config.IPluginConfigurationParser;
import com.ericsson.cms.sites.monitoring.config.IStatusPluginConfiguration;
import com.ericsson.cms.sites.monitoring.plugins.StatusPluginBase;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.java.plugin.registry.PluginDescriptor;

public abstract class MediaFirstTitleDiscoveryPluginBase <S> extends StatusPluginBase implements IStatusListener {

    /**
     * default logger.
     */
    protected static final Logger logger = new TitleWoContextLogger(Logger.getLogger(MediaFirstTitleDiscoveryPluginBase.class));

    /**
     * The configuration manager.
     */
    public ConfigurationManager<IStatusPluginConfiguration> configurationManager = null;

    /**
     * The configuration parser.
     */
    protected IPluginConfigurationParser<IStatusPluginConfiguration> configParser = null;

    /**
     * Map of configurations, keyed by configuration ID, each holding its properties.
     */
    protected Map<String, Map<String, String>> multiConfiguration = new HashMap<>();

    /**
     * Map of plugin configurations.
     */
    protected Map<String, IStatusPluginConfiguration> configMap;

    /**
     * Map of timers that execute threads running on this host.
     */
    protected Map<String, SingleTaskTimer<IStatusQueryThread>> timerMap = new HashMap<String, SingleTaskTimer<IStatusQueryThread>>();

    /**
     * Configuration directory.
     */
    protected File configDirectory = null;

    /**
     * Stores the plugin name.
     */
    protected String name;

    /**
     * Directory used by the plugin to store persistent information.
     */
    protected File tempDirectory;

    /**
     * Stores the start time of the application.
     */
    protected Date lastAppStartTime;

    protected boolean started = false;

    /**
     * The cluster service.
     */
    protected IClusterService hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);

    /**
     * Map name of the mediafirst status plugin configuration in HZ
     */
    public static final String MF_STATUS_PLUGIN_CONFIG_MAP = "mediafirstStatusPluginConfigMap";

    /**
     * Flag for whether the MF plugin configurations are loaded.
     */
    protected boolean loaded;

    // Plugin Framwork methods
    public void start() {
        _start();
    }

    public void stop() {
        _stop();
    }

    protected void doStart() throws Exception {

        _start();
    }

    protected void doStop() throws Exception {
        _stop();

    }

    /**
     * Starts the plugin.
     */
    protected abstract void _start();

    /**
     * Stops the plugin.
     */
    protected synchronized void _stop() {
        if (!this.started) {
            logger.warn(this.getName() + " Already stopped");
            return;
        }

        stopAllTimers();

        this.started = false;
    }

    /**
     * Make sure that we stop all the timers and that the timer threads are properly closed.
     */
    protected synchronized void stopAllTimers() {

        // in case of stop request we need to make sure no timer is left hanging
        for (Map.Entry<String, SingleTaskTimer<IStatusQueryThread>> e : timerMap.entrySet()) {
            SingleTaskTimer<IStatusQueryThread> timer = e.getValue();

            timer.cancel();
            // the join will throw an exception that needs to be handled locally.
            try {
                timer.join();
            } catch (InterruptedException ie) {
                logger.error("in _stop()", ie);
            }
        }
        logger.info("All timer threads stopped");
    }

    /**
     * Starts monitoring MediaFirst title discovery status for a media title.
     *
     * @param configId    endpoint configuration ID
     * @param externalIds the mediaFirst title Id for a media title
     */
    public void startMonitoring(String configId, Collection<String> externalIds) {
        SingleTaskTimer<IStatusQueryThread> timer = this.timerMap.get(configId);

        if (timer != null) {
            if (!timer.stopThread) {
                timer.start();
                timer.getTask().getExternalIds().addAll(externalIds);
            } else {
                SingleTaskTimer<IStatusQueryThread> newTimer = new SingleTaskTimer<IStatusQueryThread>(timer.interval, timer.task, timer.multiConfiguration);
                this.timerMap.put(configId, newTimer);

                newTimer.start();
                newTimer.getTask().getExternalIds().addAll(externalIds);
            }
        } else {
            logger.warn("Could not start monitoring configId: " + configId);
        }
    }

    /**
     * stopMonitoring calls cancel on the timerMap for the given configId and removes mediaFirst TitleId for a media title
     *
     * @param configId          the endpoint configuration Id
     * @param externalIds       the mediaFirst title Id for a media title
     * @param dissociatedFlag   not used
     */
    public void stopMonitoring(String configId, Collection<String> externalIds, boolean dissociatedFlag) {

        SingleTaskTimer<IStatusQueryThread> timer = this.timerMap.get(configId);
        if (timer != null) {
            timer.cancel();
            timer.getTask().getExternalIds().removeAll(externalIds);
        } else {
            logger.warn("Could not stop monitoring configId: " + configId);
        }

    }

    /**
     * Polls the configuration directory and creates IStatusPluginConfiguration objects for each of the specified configurations.
     *
     * @return Map containing all the configurations available with key being the configuration ID and value its properties.
     */
    public Map<String, Map<String, String>> getMultiConfiguration() {
        try {
            // read the configuration files if any and process each file

            Map<String, IStatusPluginConfiguration> newConfigurationsMap = configurationManager.configure(configDirectory, configParser);
            if (newConfigurationsMap.size() > 0) {
                logger.info("New Configurations Added");
            }
            HazelcastInstance hazelcastInstance = hzcs.getInstance();
            Map<String, Map<String, String>> hazelMap = hazelcastInstance.getMap(MF_STATUS_PLUGIN_CONFIG_MAP);
            this.multiConfiguration.putAll(hazelMap);
            this.multiConfiguration.putAll(translateConfig(newConfigurationsMap));
            hazelMap.putAll(multiConfiguration);
            logger.debug(String.format("The configuration in hazelcast is [%s].", hazelMap.keySet()));
            initializeTimers(configDirectory, newConfigurationsMap);
        } catch (ConfigurationException e) {
            logger.error("Exception while reading the configuration file", e);
        }
        return this.multiConfiguration;
    }

    /**
     * Translates the configuration.
     *
     * @param sourceMap The configuration map
     * @return the translated configuration
     */
    protected static Map<String, Map<String, String>> translateConfig(final Map<String, IStatusPluginConfiguration> sourceMap) {
        Map<String, Map<String, String>> translatedMap = new HashMap<>();
        for (String key : sourceMap.keySet()) {
            IStatusPluginConfiguration config = sourceMap.get(key);
            Map<String, String> configProperties = new HashMap<String, String>();
            configProperties.put("Display Name", config.getConfigurationDisplayName());
            configProperties.put("Configuration ID", config.getConfigurationId());
            configProperties.put("Endpoint Url", config.getEndpointUrl());
            configProperties.put("Polling Interval", Long.toString(config.getPollInterval()));
            configProperties.put("Tenant Id", config.getTenantId());
            translatedMap.put(config.getConfigurationId(), configProperties);
        }
        return translatedMap;
    }

    public void setMultiConfiguration(Map<String, Map<String, String>> multiConfiguration) {
        this.multiConfiguration = multiConfiguration;
        HazelcastInstance hazelcastInstance = hzcs.getInstance();
        Map<String, Map<String, String>> map = hazelcastInstance.getMap(MF_STATUS_PLUGIN_CONFIG_MAP);
        map.clear();
        map.putAll(this.multiConfiguration);
    }

    /**
     * Finds the root directory of the plugin and locates the configuration and temp directories.
     *
     * @param loader The classloader used to retrieve the resources.
     * @param desc   The plugin descriptor
     * @throws URISyntaxException Thrown on error.
     */
    protected void locateHomeDirectories(ClassLoader loader, PluginDescriptor desc) throws URISyntaxException {
        if (desc != null && desc.getLocation() != null) {
            // we are running inside the plugin framework so we need to locate the plugin directory absolutely
            URL pluginRootDirUrl = desc.getLocation();
            File pluginXml = new File(pluginRootDirUrl.toURI());
            File pluginRootDir = pluginXml.getParentFile();
            logger.info(String.format("Plugin Root directory set to: %s", pluginRootDir.getPath()));
            this.configDirectory = new File(pluginRootDir, "config");
            logger.info(String.format("Plugin Config directory set to: %s", configDirectory.getPath()));
            this.tempDirectory = new File(pluginRootDir, "temp");

            setId(desc.getId());
            this.name = desc.getAttribute("name").getValue();
        } else {
            // without a plugin location the config directory is located
            // with respect to our specific class loader and not the JPF base directory.
            URL pluginRootDirUrl = loader.getResource("");
            URL configDirUrl = loader.getResource("config");

            File pluginRootDir = new File(pluginRootDirUrl.toURI());
            logger.info(String.format("Plugin Root directory set to: %s", pluginRootDir.getPath()));
            this.configDirectory = new File(configDirUrl.toURI());
            logger.info(String.format("Plugin Config directory set to: %s", configDirectory.getPath()));
            this.tempDirectory = new File(pluginRootDir, "temp");
        }
    }

    /**
     * Reports when a poll is about to start.
     */
    @Override
    public void callStarted(IStatusQueryThread thread) {
        logger.debug("Thread: " + thread.getId() + " was called by the timer.");
    }

    /**
     * Reports when a poll has completed.
     */
    @Override
    public void callCompleted(IStatusQueryThread thread) {
        String threadId = thread.getId();
        Date lastUpdateTime = thread.getLastUpdate();
        if (lastUpdateTime != null) {
            persistLastUpdateTime(threadId, lastUpdateTime);
        }
    }

    protected void persistLastUpdateTime(String threadId, Date lastUpdateTime) {
        if (this.tempDirectory != null) {
            String filename = getThreadTimeFilename(threadId);
            File threadLastUpdateFile = new File(tempDirectory, filename);

            // write only when the file is missing or writable
            if (!threadLastUpdateFile.exists() || threadLastUpdateFile.canWrite()) {
                PrintWriter writer = null;
                try {
                    writer = new PrintWriter(threadLastUpdateFile);
                    writer.println(Long.toString(lastUpdateTime.getTime()));
                } catch (FileNotFoundException e) {
                    logger.warn("Cannot presist Plugin Thread Time", e);
                } finally {
                    if (writer != null) {
                        try {
                            writer.flush();
                        } catch (Exception e) {
                            logger.warn("Cannot Flush Stream", e);
                        }
                        try {
                            writer.close();
                        } catch (Exception e) {
                            logger.warn("Cannot Close File", e);
                        }
                    }
                }
            }
        }
    }

    /*
     * Reads the last update time persisted for the given thread, or null if none is available.
     */
    protected Date getLastUpdateDate(String threadId) {
        Date lastUpdate = null;

        String filename = getThreadTimeFilename(threadId);

        File threadLastUpdateFile = new File(tempDirectory, filename);
        if (this.tempDirectory != null && threadLastUpdateFile.exists() && threadLastUpdateFile.canWrite()) {

            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(threadLastUpdateFile));
                String strTime = reader.readLine();
                long time = Long.parseLong(strTime);

                lastUpdate = new Date(time);
            } catch (Exception e) {
                logger.error("Error Reading Plugin Thread Time", e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        logger.warn("Cannot Close File", e);
                    }
                }
            }
        }

        return lastUpdate;
    }

    protected String getThreadTimeFilename(String threadId) {
        return threadId + ".time";
    }

    /**
     * Sets the start time of the application.
     *
     * @param value the application start time
     */
    public void setAppStartTime(Date value) {
        lastAppStartTime = value;
        for (String key : timerMap.keySet()) {
            SingleTaskTimer<IStatusQueryThread> timer = timerMap.get(key);
            IStatusQueryThread task = timer.getTask();
        }
    }

    public Date getAppStartTime() {
        return lastAppStartTime;
    }

    public String getName() {
        return name;
    }

    protected abstract void initializeTimers(File configDirectory, Map<String, IStatusPluginConfiguration> selectedConfigMap);

    /**
     * Mapping between the DS specific status and standard title discovery status;
     *
     * @param mediaFirstStatus the MediaFirst status
     * @return single status defined by title discover plugin
     */
    public abstract S mapStatus(String mediaFirstStatus);

    /**
     * Get the list of statuses registered in CMS that represent MediaFirst status acceptable to be reported to CMS
     *
     * @return list of statuses to be reported
     */
    public abstract List<S> getToBeReportedStatuses();

}
