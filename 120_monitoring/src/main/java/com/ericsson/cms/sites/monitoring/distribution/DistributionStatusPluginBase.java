/*
 * Provides the shared life cycle and reporting of distribution status plug-ins.
 * locateHomeDirectories fixes the config and temp folders, subclasses start their query timers
 * through _start and startTimers, and the query threads call statusChanged back. statusChanged
 * packs the reported beans into JMS messages of at most ten items, maps each status text to a
 * DistributionStatus name, and sends them to queue/TitleStatusQueue. timerMap, keyed by
 * configuration id, is the shared state: startMonitoring and stopMonitoring edit the external ids
 * a timer's task polls, and _stop cancels and joins every timer. getMultiConfiguration rereads the
 * config folder on every call and starts timers for what it returns.
 */
package com.ericsson.cms.sites.monitoring.distribution;

import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.monitoring.common.IAssetStatusBean;
import com.ericsson.cms.sites.monitoring.common.IStatusListener;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryThread;
import com.ericsson.cms.sites.monitoring.common.SingleTaskTimer;
import com.ericsson.cms.sites.monitoring.config.ConfigurationException;
import com.ericsson.cms.sites.monitoring.config.ConfigurationManager;
import com.ericsson.cms.sites.monitoring.config.IPluginConfigurationParser;
import com.ericsson.cms.sites.monitoring.config.IStatusPluginConfiguration;
import com.ericsson.cms.sites.monitoring.plugins.StatusPluginBase;
import com.ericsson.cms.sites.monitoring.plugins.StatusPluginType;
import com.ericsson.cms.sites.monitoring.plugins.diststatusplugin.IDistributionStatusPlugin;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;
import org.java.plugin.registry.PluginDescriptor;

/**
 * Base of the distribution status plug-ins, the twin of DeploymentStatusPluginBase: it reads the
 * plug-in's configurations from its config folder, runs one query thread per configuration on a
 * timer, and sends the statuses the threads report for the monitored sites to
 * queue/TitleStatusQueue, where the title status manager applies them to the site titles.
 */
public abstract class DistributionStatusPluginBase extends StatusPluginBase implements IStatusListener, IDistributionStatusPlugin {

    private static final Logger logger = Logger.getLogger(DistributionStatusPluginBase.class.getName());

    private static final String TITLE_STATUS_QUEUE = "queue/TitleStatusQueue";
    /**
     * Batch size of one JMS message: 25 changes go out as three messages holding 10, 10 and 5
     * items.
     */
    private static final int MAX_ITEMS_PER_MESSAGE = 10;

    /**
     * Both are dereferenced by getMultiConfiguration without a null check, so they must be
     * assigned before it is called.
     */
    protected ConfigurationManager<IStatusPluginConfiguration> configurationManager = null;
    protected IPluginConfigurationParser<IStatusPluginConfiguration> configParser = null;
    /**
     * Translated properties by configuration id. getMultiConfiguration only adds entries;
     * setMultiConfiguration replaces the whole map object.
     */
    protected Map<String, Map<String, String>> multiConfiguration = new HashMap<String, Map<String, String>>();
    protected Map<String, IStatusPluginConfiguration> configMap;
    /**
     * One timer per configuration id; each timer's task holds the external ids of the sites it
     * polls.
     */
    protected Map<String, SingleTaskTimer<IStatusQueryThread>> timerMap = new HashMap<String, SingleTaskTimer<IStatusQueryThread>>();

    protected File configDirectory = null;
    protected File tempDirectory;
    protected String name;
    /**
     * Guards _stop, which only logs a warning while this is false and resets it to false after
     * stopping the timers.
     */
    protected boolean started = false;
    private Date lastAppStartTime;

    /**
     * The plug-in's status text as a distribution status, e.g. "distributed" is DISTRIBUTED.
     */
    @Override
    public DistributionStatus mapStatus(String status) {
        // The text is trimmed and upper-cased before the lookup, so " distributed " maps to
        // DISTRIBUTED. Text naming no constant throws IllegalArgumentException from valueOf, and
        // null throws NullPointerException.
        return DistributionStatus.valueOf(status.trim().toUpperCase());
    }

    @Override
    public StatusPluginType getPluginType() {
        return StatusPluginType.DISTRIBUTION_STATUS;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The properties of each configuration as the site form shows them, by configuration id. */
    protected abstract Map<String, Map<String, String>> translateConfig(Map<String, IStatusPluginConfiguration> sourceMap);

    protected abstract void _start();

    protected abstract void startTimers(Map<String, IStatusPluginConfiguration> configurationsMap);

    /**
     * Reads configurations added since the start, starts their timers and returns all of them.
     */
    @Override
    public Map<String, Map<String, String>> getMultiConfiguration() {
        try {
            // The configurations found now are merged into multiConfiguration and their timers
            // started. On ConfigurationException the map is returned as it was before the call.
            Map<String, IStatusPluginConfiguration> added = configurationManager.configure(configDirectory, configParser);
            multiConfiguration.putAll(translateConfig(added));
            startTimers(added);
        } catch (ConfigurationException e) {
            logger.error("Exception while reading the configuration file", e);
        }
        return multiConfiguration;
    }

    @Override
    public void setMultiConfiguration(Map<String, Map<String, String>> multiConfiguration) {
        this.multiConfiguration = multiConfiguration;
    }

    /**
     * With a plug-in descriptor the config and temp folders lie beside the plug-in manifest;
     * without one (plug-in created directly) the config folder must have been set.
     */
    protected void locateHomeDirectories(ClassLoader loader, PluginDescriptor desc) throws URISyntaxException {
        if (desc != null && desc.getLocation() != null) {
            URL manifest = desc.getLocation();
            // The manifest URL is turned into a File, so the plug-in must lie unpacked on disk; a
            // URL that is not a file URI makes the File constructor throw.
            File pluginRootDir = new File(manifest.toURI()).getParentFile();
            configDirectory = new File(pluginRootDir, "config");
            tempDirectory = new File(pluginRootDir, "temp");
            // The id and the display name are set only in this branch, so a plug-in located
            // through the config folder alone keeps a null name.
            setId(desc.getId());
            name = desc.getAttribute("name").getValue();
        } else if (configDirectory != null) {
            // Without a descriptor, temp is a sibling of the config folder set beforehand: config
            // at /p/config gives /p/temp.
            tempDirectory = new File(configDirectory.getParentFile(), "temp");
        } else {
            // With neither a descriptor nor a config folder, no folder can be derived, so locating
            // fails here.
            throw new IllegalStateException("No plug-in descriptor and no config directory for " + getClass().getName());
        }
        logger.info(String.format("Plugin config directory: %s", configDirectory.getPath()));
    }

    /** The config folder of a plug-in that is not loaded through JPF. */
    public void setConfigDirectory(File configDirectory) {
        this.configDirectory = configDirectory;
    }

    protected synchronized void stopAllTimers() {
        // Each timer is cancelled and then joined, so its query thread has ended before the next
        // one is handled. An interrupt during join is logged and the loop goes on.
        for (SingleTaskTimer<IStatusQueryThread> timer : timerMap.values()) {
            timer.cancel();
            try {
                timer.join();
            } catch (InterruptedException ie) {
                logger.error("in stopAllTimers()", ie);
            }
        }
        logger.info("All timer threads stopped");
    }

    @Override
    public void start() {
        _start();
    }

    @Override
    public void stop() {
        _stop();
    }

    /** JPF starts an activated plug-in through doStart. */
    @Override
    protected final void doStart() throws Exception {
        // JPF activation and a direct start call both reach the same _start, and doStop mirrors
        // stop in the same way.
        _start();
    }

    @Override
    protected final void doStop() throws Exception {
        _stop();
    }

    /**
     * Synchronized, like stopAllTimers, so of two concurrent stops the second sees started false
     * and only warns.
     */
    protected synchronized void _stop() {
        if (!started) {
            logger.warn("Plugin " + getId() + " already stopped");
            return;
        }
        stopAllTimers();
        started = false;
    }

    @Override
    public void startMonitoring(String configId, Collection<String> externalIds) {
        SingleTaskTimer<IStatusQueryThread> timer = timerMap.get(configId);
        if (timer != null) {
            // The ids are added to the set the timer's task polls. For an unknown configuration id
            // they are only logged and then dropped.
            timer.getTask().getExternalIds().addAll(externalIds);
        } else {
            logger.warn("Could not start monitoring configId: " + configId);
        }
    }

    @Override
    public void stopMonitoring(String configId, Collection<String> externalIds, boolean dissociated) {
        SingleTaskTimer<IStatusQueryThread> timer = timerMap.get(configId);
        // Ids are removed only for a dissociation. Any other stop leaves the timer polling them.
        if (timer != null && dissociated) {
            timer.getTask().getExternalIds().removeAll(externalIds);
        }
    }

    @Override
    public void synchronize(String configId, Collection<String> externalIds) {
    }

    @Override
    public void callStarted(IStatusQueryThread thread) {
        logger.debug("Thread: " + thread.getId() + " was called by the timer.");
    }

    @Override
    public void callCompleted(IStatusQueryThread thread) {
    }

    /**
     * Sends the changed statuses to the title status queue, at most ten a message. A status bean
     * without a site external id is reported for the first site the thread monitors.
     */
    @Override
    public void statusChanged(IStatusQueryThread thread, List<? extends IAssetStatusBean> statusChanges) {
        Set<String> extIds = thread.getExternalIds();
        // Nothing is sent when there are no changes, or when the thread monitors no site, because
        // the fallback id below would be missing.
        if (statusChanges.isEmpty() || extIds.isEmpty()) {
            return;
        }
        // Fallback site id for beans that carry none. With several external ids, the one picked
        // depends on the Set's iteration order.
        String firstExtId = extIds.iterator().next();
        QueueConnection connection = null;
        Context context = null;
        try {
            // A new InitialContext and connection are opened for each call and closed in finally;
            // the factory is looked up under "ConnectionFactory".
            context = new InitialContext();
            QueueConnectionFactory queueFactory = (QueueConnectionFactory) context.lookup("ConnectionFactory");
            connection = queueFactory.createQueueConnection();
            // A non-transacted, auto-acknowledge session, so each send stands alone and a failure
            // in a later batch leaves the earlier ones sent.
            QueueSession session = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
            Queue queue = (Queue) context.lookup(TITLE_STATUS_QUEUE);
            QueueSender sender = session.createSender(queue);
            // Worked example: 23 changes give the slices [0,10), [10,20) and [20,23); from steps
            // by ten and to is capped at the list size.
            for (int from = 0; from < statusChanges.size(); from += MAX_ITEMS_PER_MESSAGE) {
                int to = Math.min(from + MAX_ITEMS_PER_MESSAGE, statusChanges.size());
                Message message = session.createObjectMessage();
                prepareJmsMessage(statusChanges.subList(from, to), firstExtId, message);
                sender.send(message);
            }
        } catch (Exception e) {
            // Any failure in lookup, mapping or sending is only logged, and the changes are not
            // retried.
            logger.warn("In statusChanged(), sending to " + TITLE_STATUS_QUEUE, e);
        } finally {
            // Each close has its own try, so a failing connection close still lets the context be
            // closed.
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    logger.warn("Problems cleaning up after sending message", e);
                }
            }
            if (context != null) {
                try {
                    context.close();
                } catch (Exception e) {
                    logger.warn("Problems cleaning up after sending message", e);
                }
            }
        }
    }

    /**
     * Items are the indexed properties ext_id_i, asset_id_i, provider_id_i and status_i, i from 0
     * to results_count - 1, as the title status manager reads them.
     */
    private void prepareJmsMessage(List<? extends IAssetStatusBean> statuses, String defaultExtId, Message message) throws Exception {
        message.setStringProperty("status_plugin_type", StatusPluginType.DISTRIBUTION_STATUS.name());
        // Every message carries the plug-in type and results_count, which bounds the indexed
        // properties that follow.
        message.setIntProperty("results_count", statuses.size());
        for (int i = 0; i < statuses.size(); i++) {
            IAssetStatusBean info = statuses.get(i);
            // The fallback applies per item, so within one message some items may name their own
            // site and others the first monitored one.
            String extId = info.getExtSiteid() != null ? info.getExtSiteid() : defaultExtId;
            message.setStringProperty("ext_id_" + i, extId);
            message.setStringProperty("asset_id_" + i, info.getAssetID());
            message.setStringProperty("provider_id_" + i, info.getProviderID());
            // A status text that mapStatus cannot convert throws here, which ends the whole send
            // after any batches already sent.
            message.setStringProperty("status_" + i, mapStatus(info.getStatus()).name());
        }
    }

    @Override
    public void setAppStartTime(Date value) {
        // Only stored; no code in this class reads it.
        this.lastAppStartTime = value;
    }

    @Override
    public Date getAppStartTime() {
        return lastAppStartTime;
    }
}
