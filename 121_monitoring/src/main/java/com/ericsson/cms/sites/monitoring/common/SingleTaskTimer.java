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
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Runs a job on a specified interval
 */
public class SingleTaskTimer <T extends IExecutableTask> extends Thread {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SingleTaskTimer.class));
    public T task;
    public long interval;
    public volatile boolean stopThread = false;
    public Map<String, Map<String, String>> multiConfiguration;
    /**
     * Initializes a new instance of the SingleTaskTimer class
     *
     * @param interval
     *        The interval
     * @param taskToExecute
     *        The task to execute
     */
    public SingleTaskTimer(long interval, T taskToExecute, Map<String, Map<String, String>> multiConfiguration) {
        this.task = taskToExecute;
        this.interval = interval;
        this.multiConfiguration = multiConfiguration;
    }

    /**
     * Get the task that is executed by the timer.
     * return the task object.
     */
    public T getTask() {
        return this.task;
    }


    /**
     * Should cancel the timer
     */
    public void cancel() {
        stopThread = true;
    }

    /**
     * Launches the timer task thread
     */

    @Override
    public void run() {
        // The loop ends only when cancel() is called or the task is null; the task must be an
        // IStatusQueryThread, since the config checks below cast it without a type test.
        while (!stopThread && this.task != null) {
            // The config file is checked before every run, so a change made during a sleep takes
            // effect on the next cycle at the latest.
            if (checkConfigModifiedTime()) {
                IStatusQueryThread statusQueryThread = (IStatusQueryThread) this.task;
                logger.info(String.format("The configuration file [%s] has been updated.", statusQueryThread.getConfigFile().getAbsolutePath()));
                updatePluginConfigration(statusQueryThread);
            }

            long start = System.currentTimeMillis();
            // The deadline is taken before execute(), so the interval runs start to start.
            // Example: interval 60000 and a 15000 ms run give a 45000 ms sleep.
            long nextTime = start + interval;

            // Run the task
            this.task.execute();

            // Determine how long to sleep
            long currentTime = System.currentTimeMillis();
            long sleepTime = nextTime - currentTime;
            // If the run took longer than the interval, the next cycle starts at once with no
            // sleep.
            if (sleepTime > 0) {
                try {
                    sleep(sleepTime);
                } catch (InterruptedException e) {
                    // An interrupt does not stop the loop; only cancel() does.
                    e.printStackTrace();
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
        if (statusQueryThread.getConfigFile() == null || !statusQueryThread.getConfigFile().exists()) {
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
