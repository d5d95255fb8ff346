/*
 * Runs one polling timer per SCOM source, each driving a ScomStatusThread that scans the source's
 * directory for event files. _start loads and validates the source configurations, starts the
 * timers, and then restores each source's monitored external site ids from a per-source file in
 * the temp directory. startMonitoring and stopMonitoring change the id set held by a running
 * thread and write the whole set back to that file, so the set survives a restart. timerMap and
 * multiConfiguration come from the base class and are the shared state, keyed by configuration id.
 */
package com.ericsson.cms.sites.monitoring.deployment.scom;

import com.ericsson.cms.sites.monitoring.common.IStatusQueryThread;
import com.ericsson.cms.sites.monitoring.common.SingleTaskTimer;
import com.ericsson.cms.sites.monitoring.config.ConfigurationManager;
import com.ericsson.cms.sites.monitoring.config.IStatusPluginConfiguration;
import com.ericsson.cms.sites.monitoring.deployment.DeploymentStatusPluginBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;
import org.java.plugin.registry.PluginDescriptor;

/**
 * Retrieves asset deployment status change events from a specified directory.
 * The deployment status events are retrieved from files located in
 * configurable directories.
 * <p>
 * The plugin monitors several different file sources, each with its own
 * configuration object.
 */
public class ScomStatusPlugin extends DeploymentStatusPluginBase {

    private static final Logger logger = Logger.getLogger(ScomStatusPlugin.class.getName());

    @Override
    protected synchronized void _start() {
        try {
            logger.info("In ScomStatusPlugin._start()...");

            // A second start returns before anything is cleared, so the running timers are not
            // replaced.
            if (started) {
                logger.warn("In ScomStatusPlugin Already started");
                return;
            }

            // Both maps are emptied before reloading so that entries for configurations that are
            // no longer present do not remain.
            multiConfiguration.clear();

            timerMap.clear();


            ClassLoader loader = this.getClass().getClassLoader();
            PluginDescriptor desc = this.getDescriptor();
            super.locateHomeDirectories(loader, desc);

            // The temp directory holds the persisted external id files, so it must exist before
            // getMonitoredExternalSiteIds or persistMonitoredExternalSiteIds run.
            if (!this.tempDirectory.exists()) {
                this.tempDirectory.mkdir();
            }

            this.configurationManager = new ConfigurationManager<>();
            this.configParser = new ScomPluginConfigurationParser<>();

            this.configMap = super.configurationManager.configure(super.configDirectory, this.configParser);
            // Duplicate paths are checked before any timer starts, so a rejected configuration set
            // starts no timers.
            super.validateNoDuplicatePaths(configMap);
            multiConfiguration = super.translateConfig(configMap);
            startTimers(configMap);

        } catch (Exception ex) {
            logger.error("Error Starting new configuration threads", ex);

            // Timers started before the failure are stopped and started stays false, so a later
            // _start can retry from the beginning.
            this.stopAllTimers();
            started = false;
            return;
        }

        started = true;

        // Restores the ids saved by persistMonitoredExternalSiteIds into each thread's live set. A
        // source with no saved file, or an empty one, is left unchanged.
        for (String configurationId : multiConfiguration.keySet()) {
            Collection<String> externalIds = this.getMonitoredExternalSiteIds(configurationId);
            SingleTaskTimer<IStatusQueryThread> t = timerMap.get(configurationId);

            if (t != null
                && externalIds != null
                && externalIds.size() > 0
                && t.getTask() != null) {

                t.getTask().getExternalIds().addAll(externalIds);
            }
        }
    }

    @Override
    protected synchronized void startTimers(Map<String, IStatusPluginConfiguration> selectedConfigMap) {
        for (String key : selectedConfigMap.keySet()) {
            // The cast relies on configure building its values with ScomPluginConfigurationParser,
            // which produces ScomStatusConfiguration objects.
            ScomStatusConfiguration config = (ScomStatusConfiguration) selectedConfigMap.get(key);

            File dataFileDir = new File(config.getEndpointUrl());
            long fileCopyCompeletionWaitTime = config.getFileCopyCompletionCheckInterval();

            // The endpoint URL is used as the directory to scan. ScomStatusThread replaces a wait
            // time of zero or less with 100 ms.
            IStatusQueryThread thread = new ScomStatusThread(dataFileDir, fileCopyCompeletionWaitTime);
            thread.setId(key);
            // The plugin itself receives the callStarted, statusChanged and callCompleted calls
            // from the thread.
            thread.setListener(this);

            SingleTaskTimer<IStatusQueryThread> timer = new SingleTaskTimer<IStatusQueryThread>(config.getPollInterval(), thread);

            timer.start();
            timerMap.put(key, timer);
            logger.info(String.format("Started Thread: %s for configuration ID: %s%n", thread.getId(), key));
        }
    }

    @Override
    public void startMonitoring(String configId, Collection<String> externalIds) {

        SingleTaskTimer<IStatusQueryThread> timer = timerMap.get(configId);

        if (timer != null) {
            // The thread's set is changed in place, so the next poll already filters by the added
            // ids. The full set is then persisted, not just the new ids.
            Collection<String> configExternalIds = timer.getTask().getExternalIds();
            configExternalIds.addAll(externalIds);
            this.persistMonitoredExternalSiteIds(configId, configExternalIds);
        } else {
            logger.warn("Could not start monitoring configId: " + configId);
        }
    }

    @Override
    public void stopMonitoring(String configId, Collection<String> externalIds, boolean dissociatedFlag) {
        SingleTaskTimer<IStatusQueryThread> timer = timerMap.get(configId);

        // Ids are removed only when dissociatedFlag is true; otherwise the call leaves both the
        // live set and the saved file unchanged.
        if (timer != null && dissociatedFlag) {
            Collection<String> configExternalIds = timer.getTask().getExternalIds();
            configExternalIds.removeAll(externalIds);
            this.persistMonitoredExternalSiteIds(configId, configExternalIds);
        }
    }

    /**
     * Rewrites the file named by getExternalSiteRepositoryFilename with one id per line, replacing
     * any earlier content. Nothing is written when tempDirectory is null or when the file exists
     * but cannot be written, and a failure to open the file is only logged.
     */
    protected void persistMonitoredExternalSiteIds(String configurationId, Collection<String> configExternalIds) {
        if (this.tempDirectory != null) {
            String filename = getExternalSiteRepositoryFilename(configurationId);
            File externalIdsFile = new File(this.tempDirectory, filename);

            if (!externalIdsFile.exists() || externalIdsFile.canWrite()) {
                PrintWriter writer = null;

                try {
                    writer = new PrintWriter(externalIdsFile);

                    for (String extId : configExternalIds) {
                        writer.println(extId);
                    }

                } catch (FileNotFoundException e) {
                    logger.warn("Cannot presist External Site Ids", e);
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

    /**
     * Reads back the file written by persistMonitoredExternalSiteIds, one id per line. A missing
     * or unreadable file gives an empty list, and a read error gives the lines read so far; the
     * result is never null.
     */
    protected Collection<String> getMonitoredExternalSiteIds(String configurationId) {
        String filename = getExternalSiteRepositoryFilename(configurationId);
        File externalIdsFile = new File(this.tempDirectory, filename);
        Collection<String> configExternalIds = new ArrayList<String>();

        if (this.tempDirectory != null && externalIdsFile.exists() && externalIdsFile.canRead()) {

            BufferedReader reader = null;

            try {

                reader = new BufferedReader(new FileReader(externalIdsFile));

                String line = null;

                while ((line = reader.readLine()) != null) {
                    configExternalIds.add(line);
                }
            } catch (Exception e) {
                logger.error("Error Reading External Site Ids", e);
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
        return configExternalIds;

    }

    private static String getExternalSiteRepositoryFilename(String configurationId) {

        // Example: configuration id "src1" maps to external_site_ids_src1.data.
        return String.format("external_site_ids_%s.%s", configurationId, "data");
    }

}
