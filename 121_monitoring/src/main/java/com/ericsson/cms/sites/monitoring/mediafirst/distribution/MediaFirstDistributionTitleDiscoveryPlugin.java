/*
 * Discovery plugin that reports distribution status for MediaFirst titles. For each configuration
 * ID it builds a query thread backed by a TitleDiscoveryQueryServiceFacade, binds the thread to
 * the matching .properties file and stores a timer for it in the inherited timer map. Each thread
 * gets this plugin as its listener and the last update time persisted for its key. Status mapping
 * is fixed: every MediaFirst status maps to in progress, while only distributed and failed are
 * listed for reporting.
 */
package com.ericsson.cms.sites.monitoring.mediafirst.distribution;

import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryServiceFacade;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryThread;
import com.ericsson.cms.sites.monitoring.common.SingleTaskTimer;
import com.ericsson.cms.sites.monitoring.config.ConfigurationException;
import com.ericsson.cms.sites.monitoring.config.IStatusPluginConfiguration;
import com.ericsson.cms.sites.monitoring.mediafirst.AbstractMediaFirstTitleDiscoveryPlugin;
import com.ericsson.cms.sites.monitoring.mediafirst.MediaFirstQueryTitleDiscoveryThread;
import com.ericsson.cms.sites.monitoring.plugins.StatusPluginType;
import com.ericsson.cms.sites.monitoring.plugins.diststatusplugin.IDistributionStatusPlugin;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MediaFirstDistributionTitleDiscoveryPlugin
    extends
    AbstractMediaFirstTitleDiscoveryPlugin<DistributionStatus>
    implements IDistributionStatusPlugin {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(MediaFirstDistributionTitleDiscoveryPlugin.class));

    /**
     * Built on the first call of getToBeReportedStatuses and then returned as the same list
     * instance.
     */
    private List<DistributionStatus> toBeReportedStatus ;

    /**
     * Constructor setting the plugin type
     */
    public MediaFirstDistributionTitleDiscoveryPlugin() {
        super();
        // Marks the plugin as a distribution status plugin after the parent constructor has run.
        setPluginType(StatusPluginType.DISTRIBUTION_STATUS);
    }

    /**
     * Builds one query thread and one timer per selected configuration, keyed by configuration ID.
     * A timer replaces any timer already stored under the same key. If binding one key's file
     * fails, the error is logged and the loop moves on to the next key.
     */
    @Override
    protected synchronized void initializeTimers(File configDirectory, Map<String, IStatusPluginConfiguration> selectedConfigMap) {
        for(final String key : selectedConfigMap.keySet()){
            final IStatusPluginConfiguration config  = selectedConfigMap.get(key);

            final IStatusQueryThread thread = new MediaFirstQueryTitleDiscoveryThread();
            thread.setId(key);

            // Restores the last update time persisted for this key, if there is one.
            Date dateFromFile = getLastUpdateDate(key);
            thread.setLastUpdate(dateFromFile);
            final String targetEndpoint = config.getEndpointUrl();

            IStatusQueryServiceFacade queryService = new TitleDiscoveryQueryServiceFacade(config,targetEndpoint);
            thread.setListener(this);
            thread.setQueryService(queryService);
            thread.setConfigDirectory(configDirectory);

            try {
                File configFile = bindConfigFile(configDirectory, key);

                // Without a matching file no timer is created for this key, so the key gets no
                // polling.
                if (null != configFile) {
                    thread.setConfigFile(configFile);
                    // Records the file's modification time; File.lastModified gives 0 if the file
                    // has vanished.
                    thread.setLastModifyTime(configFile.lastModified());
                    final SingleTaskTimer<IStatusQueryThread> timer = new SingleTaskTimer<IStatusQueryThread>(config.getPollInterval(), thread, multiConfiguration);
                    this.timerMap.put(key, timer);
                    logger.info(String.format("Started Thread: %s for configuration ID: %s%n",thread.getId(),key));
                }
            }
            catch (ConfigurationException e) {
                logger.error(String.format("Error to bind config file with key %s", key), e);
            }
        }
    }

    /**
     * bind a configuration file based on key.
     *
     * @param configDirectory the config directory
     * @param key the config Key value
     * @return the binding config file
     * @throws ConfigurationException thrown when error within binding a file
     */
    public File bindConfigFile(final File configDirectory, String key) throws ConfigurationException {
        // Parses each .properties file in turn until one has a configuration ID equal to the key.
        // The first match in listFiles order wins, and listFiles guarantees no order. Null is
        // returned when nothing matches, including when the directory holds no such files.
        File[] files = configDirectory.listFiles((dir, name) -> name.matches(".*.properties"));
        assert files != null;
        for (final File file : files) {
            logger.info(String.format("Binding config file: %s with key %s", file.getPath(), key));

            // Try-with-resources closes the reader even when the matched file is returned. An I/O
            // error aborts the whole scan as a ConfigurationException.
            try (final Reader reader = new FileReader(file)){
                final IStatusPluginConfiguration config = this.configParser.parseConfig(reader);
                if (key.equals(config.getConfigurationId())) {
                   return file;
                }
            }
            catch (IOException e) {
                throw new ConfigurationException(e);
            }
        }
        return null;
    }

    @Override
    public DistributionStatus mapStatus(String mediaFirstStatus) {
        // Every input, including null, maps to in progress; the argument is ignored.
        return DistributionStatus.IN_PROGRESS;
    }

    @Override
    public List<DistributionStatus> getToBeReportedStatuses() {
        // Later callers get this same mutable list, so a change made by one caller is seen by all.
        if(this.toBeReportedStatus == null) {
            toBeReportedStatus = new ArrayList<>();
            toBeReportedStatus.add(DistributionStatus.DISTRIBUTED);
            toBeReportedStatus.add(DistributionStatus.FAILED);
        }
        return toBeReportedStatus;
    }

}
