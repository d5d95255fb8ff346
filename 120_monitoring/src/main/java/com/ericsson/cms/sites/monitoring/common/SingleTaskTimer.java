package com.ericsson.cms.sites.monitoring.common;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.sites.monitoring.config.IPluginConfigurationParser;
import com.ericsson.cms.sites.monitoring.config.IStatusPluginConfiguration;
import com.ericsson.cms.sites.monitoring.mediafirst.MediaFirstConfigurationParser;
import com.ericsson.cms.sites.monitoring.mediafirst.distribution.TitleDiscoveryQueryServiceFacade;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.FileReader;
import java.io.Reader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Runs one task repeatedly on its own thread, starting each run interval milliseconds after the
 * previous one started.
 */
public class SingleTaskTimer<T extends IExecutableTask> extends Thread {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SingleTaskTimer.class));
    public T task;
    public long interval;
    public volatile boolean stopThread = false;
    /**
     * The MediaFirst plug-ins' configurations by id; with it the timer reloads the task's
     * configuration file when it changes (the other plug-ins give none).
     */
    public Map<String, Map<String, String>> multiConfiguration;
    public SingleTaskTimer(long interval, T task) {
        this.task = task;
        this.interval = interval;
    }

    public SingleTaskTimer(long interval, T taskToExecute, Map<String, Map<String, String>> multiConfiguration) {
        this(interval, taskToExecute);
        this.multiConfiguration = multiConfiguration;
    }

    public T getTask() {
        return task;
    }
   
    public void cancel() {
        stopThread = true;
        // A timer in mid-sleep is woken, so a stop at destroy does not wait out the interval.
        interrupt();
    }

    @Override
    public void run() {
        // stopThread is volatile, so another thread's cancel is seen on the next check; a null
        // task ends the loop at once.
        while(stopThread == false && task != null) {
            if (multiConfiguration != null && checkConfigModifiedTime()) {
                IStatusQueryThread statusQueryThread = (IStatusQueryThread) this.task;
                logger.info(String.format("The configuration file [%s] has been updated.", statusQueryThread.getConfigFile().getAbsolutePath()));
                updatePluginConfigration(statusQueryThread);
            }
            long startTime = new Date().getTime();
            long nextTime = startTime + interval;
            task.execute();
            long currentTime = new Date().getTime();
            // A run longer than the interval makes diff negative, so the next run starts
            // immediately without sleeping.
            long diff = nextTime - currentTime;
            if(diff > 0) {
                try {
                    sleep(diff);
                } catch (InterruptedException e) {
                    if (!stopThread) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * check the config file modify time is changed.
     * return true if need to update configration.
     */
    public boolean checkConfigModifiedTime() {
        IStatusQueryThread statusQueryThread = (IStatusQueryThread) this.task;
        if (!statusQueryThread.getConfigFile().exists()) {
            return false;
        }

        logger.debug(String.format("The last modified time of configuration file is [%s]. now is [%s]", statusQueryThread.getLastModifyTime(), statusQueryThread.getConfigFile().lastModified()));
        // Any difference counts as a change, an older timestamp included. This throws if the last
        // modify time was never set, because the Long is unboxed through equals on null.
        return !statusQueryThread.getLastModifyTime().equals(statusQueryThread.getConfigFile().lastModified());
    }

    /**
     * update the configration from config file and set value to instance which running.
     * params statusQueryThread a instance contains title discovery object will be updated.
     */
    public void updatePluginConfigration(IStatusQueryThread statusQueryThread) {
        try (Reader reader = new FileReader(statusQueryThread.getConfigFile())) {
            IPluginConfigurationParser<IStatusPluginConfiguration> configParser = new MediaFirstConfigurationParser<>();
            IStatusPluginConfiguration config = configParser.parseConfig(reader);

            // A file holding another thread's configuration id is ignored, and the modify time is
            // left unchanged, so the file is parsed again on every cycle.
            if (null == config || !statusQueryThread.getId().equals(config.getConfigurationId())) {
                logger.info(String.format("Can't find the configuration file [%s] with the key [%s].",
                        statusQueryThread.getConfigFile().getAbsolutePath(), statusQueryThread.getId()));
                return;
            }

            //Get configration from HazelCast;
            HazelcastInstance hzInstance = Cluster.<HazelcastInstance>getService(ClusterConstant.CLUSTER_CONFIG_PATH).getInstance();
            Map<String, Map<String, String>> titleDiscoveryConfigMap = hzInstance.getMap("mediafirstStatusPluginConfigMap");

            //Unit Map for update;
            multiConfiguration.putAll(titleDiscoveryConfigMap);
            multiConfiguration.putAll(translateSingleConfig(config));

            //Update configration to hazelcast.
            titleDiscoveryConfigMap.putAll(multiConfiguration);
            logger.debug(String.format("The configuration in hazelcast is [%s].", titleDiscoveryConfigMap.keySet()));

            // The modify time is recorded only after a full update, so a failed parse is retried
            // on the next cycle.
            statusQueryThread.setLastModifyTime(statusQueryThread.getConfigFile().lastModified());
            String url = config.getEndpointUrl();
            IStatusQueryServiceFacade facade = new TitleDiscoveryQueryServiceFacade(config, url);
            statusQueryThread.setQueryService(facade);
            // The new interval takes effect from the next cycle's deadline.
            this.interval = config.getPollInterval();
            logger.info(String.format("Update the configuration file successfully [%s].", statusQueryThread.getId()));
        } catch (Exception e) {
            logger.error(String.format("Updating configuration file [%s] occur error. The message is %s.",
                           statusQueryThread.getConfigFile().getAbsolutePath(), e.getMessage()), e);
        }
    }

    /**
     * translateSingleConfig: translate the single plugin configuration object into multiple plugin configrations which formated with Map<String, Map<String, String>>
     *
     * @param configuration: a status plugin configration object.
     *
     * @return a multiple Map of status plugin configration associated with hazel cast;
     */
    public static Map<String, Map<String, String>> translateSingleConfig(IStatusPluginConfiguration configuration) {
        // Builds a single-entry map keyed by configuration id. Its inner keys are the display
        // labels used in the shared cluster map.
        Map<String, Map<String, String>> multiConfiguration = new HashMap<>();
        Map<String, String> singleConfiguration = new HashMap<>();
        singleConfiguration.put("Display Name", configuration.getConfigurationDisplayName());
        singleConfiguration.put("Configuration ID", configuration.getConfigurationId());
        singleConfiguration.put("Endpoint Url", configuration.getEndpointUrl());
        singleConfiguration.put("Polling Interval", Long.toString(configuration.getPollInterval()));
        singleConfiguration.put("Tenant Id", configuration.getTenantId());
        multiConfiguration.put(configuration.getConfigurationId(), singleConfiguration);
        return multiConfiguration;
    }
}
