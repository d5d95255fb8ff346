/*
 * Keeps a flat key-value cache of settings read as JSON from three Neptune setting groups, and
 * keeps it current. start fills the cache, retrying until data arrives, then runs loadAll on one
 * background thread at a fixed rate. Each loadAll re-reads every group, merges the groups whose
 * JSON changed into the cache, and notifies registered receivers whose key's value differs from
 * what they last saw. Lookups read the cache first and fall back to a full reload when the cached
 * value is blank. Receivers sit in a copy-on-write list, so registering during a refresh is
 * allowed.
 */
package com.ericsson.cms.epgmgmt.config;

import com.ericsson.cms.epgmgmt.service.LifeCycle;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.ericsson.neptune.configuration.settings.client.ISettingsProvider;
import com.ericsson.neptune.configuration.settings.client.NeptuneClient;
import com.ericsson.neptune.configuration.settings.client.NeptuneServiceLocator;
import com.ericsson.neptune.configuration.settings.client.NeptuneSettingsProvider;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * <pre>
 *	Service to cache the configuration data defined on the Neptune setting service.
 *
 * </pre>
 */
public class ConfigurationService implements IConfigurationService, LifeCycle {

    private static Logger logger = LoggerFactory.getLogger(ConfigurationService.class);

    /**
     * Groups are read in this order on each refresh, so a key found in several groups holds the
     * value from whichever changed group was merged last.
     */
    private static final String[] settingGroups = new String[] { UI_CONFIGURATION_PROPERTIES_SETTING_PATH, UI_CONFIGURATION_MAIL_SETTING_PATH,
            UI_CONFIGURATION_NEPTUNE_DATETIME_SETTING_PATH };

    private static final int DEFAULT_AUTO_REFRESH_MINUTE = 3;

    /**
     * Last JSON text seen per group path, used only to skip groups whose content has not changed.
     */
    private Map<String, String> settingGroupCache = Maps.newConcurrentMap();

    /**
     * Merged settings from all groups. It is a concurrent map and cannot hold null values, and
     * getConfigurations and getCache hand out this same map.
     */
    private Map<String, String> cache = Maps.newConcurrentMap();

    private long autoRefreshIntervalByMinute = DEFAULT_AUTO_REFRESH_MINUTE;

    private ScheduledExecutorService scheduler;

    private List<ChangeReceiver> changelisteners = new CopyOnWriteArrayList<ChangeReceiver>();

    /**
     * Number of load attempts at start, with a one second pause after each failed attempt.
     */
    private int connectionRetryTimes = 30;

    private NeptuneSettingsProvider settingsProvider;

    @Override
    public void start() throws Exception {
        logger.debug("Starting to fetch EPG configuration ...");
        // The cache is filled before the schedule begins, so the first scheduled refresh runs one
        // full interval after start.
        initCache();
        startAutoRefreshSchedule();
        logger.debug("ConfigurationService is started");
    }

    @Override
    public void stop() throws Exception {
        logger.info("debug to fetch EPG configuration ...");
        // shutdown lets a running refresh finish but stops further scheduled runs. destroy does
        // the same, and calling both does no harm.
        if (this.scheduler != null) {
            scheduler.shutdown();
        }
    }

    public void setNeptuneServieProperties(Properties props) {
        NeptuneServiceLocator.setProp(props);
    }

    private void initCache() {
        int retry = 0;
        boolean dataFetched;
        // An attempt counts as fetched only when the merged cache is non-empty. With the default
        // of 30 attempts, startup waits about 30 seconds before giving up.
        while (retry < connectionRetryTimes) {
            this.loadAll();
            dataFetched = !CollectionUtils.isEmpty(this.cache);
            if (dataFetched) {
                logger.info("Loaded configuation from neptune service.");
                return;
            }
            logger.info("Cannot load configuation from neptune service, sleep 1000 ms and retry it again");
            try {
                Thread.sleep(1000);
                retry++;
            } catch (InterruptedException e) {
                // An interrupt during the pause ends startup at once instead of continuing to
                // retry.
                throw new IllegalStateException(e);
            }
        }
        String msg = "Cannot load configuationS from neptune service after 15 seconds,cancel startup";
        logger.info(msg);
        throw new IllegalStateException(msg);
    }

    protected NeptuneClient<Map> getClient(String path) {
        return new NeptuneClient<Map>(NeptuneClient.Route.SETTINGS, new String[] { path });
    }

    @PreDestroy
    public void destroy() {
        if (this.scheduler != null) {
            scheduler.shutdown();
        }
    }

    private void startAutoRefreshSchedule() {
        this.scheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactoryBuilder().setNameFormat("EPG-ConfigurationAutoRefresh").build());

        // Initial delay and period are both the configured interval in minutes, 3 by default. An
        // exception escaping loadAll would suppress every later run of this task.
        scheduler.scheduleAtFixedRate(() -> ConfigurationService.this.loadAll(), this.autoRefreshIntervalByMinute, this.autoRefreshIntervalByMinute, TimeUnit.MINUTES);
    }

    /**
     * Refresh settings from Neptune.
     */
    @Override
    public void loadAll() {
        this.handleNeptuneSetting();
        if (!cache.isEmpty()) {
            this.notifyTheChange();
        }
    }

    private void notifyTheChange() {
        for (ChangeReceiver receiver : this.changelisteners) {
            String value = this.cache.get(receiver.getStringKey());
            // Compares with the value the receiver last recorded, so each change is delivered
            // once. A key missing from the cache reads as null and notifies only receivers that
            // held a value.
            if (receiver.isChanged(value)) {
                receiver.changed(value);
            }
        }
    }

    /**
     * Fetch the data from cache.
     */
    @Override
    public String get(String key) {
        String value = cache.get(key);
        // A blank cached value triggers a full reload of all groups through getConfigurations
        // before the key is read again, so each lookup of an unset key contacts Neptune.
        if (StringUtils.isBlank(value)) {
            value = fetchValue(key);
        }
        return value;
    }

    @Override
    public String get(ConfigruationKeyEnum key) {
        return this.get(key.getValue());
    }

    @Override
    public int getInt(ConfigruationKeyEnum key) {
        return this.getInt(key.getValue());
    }

    private String fetchValue(String key) {
        return this.getConfigurations().get(key);
    }

    @Override
    public int getInt(String key) {
        // Integer.parseInt throws NumberFormatException when the value is missing or not a decimal
        // integer.
        return Integer.parseInt(get(key));
    }

    /**
     * When "noCache" is true, we update the cache value as well.
     */
    @Override
    public String get(String key, boolean noCache) {
        // With noCache true the value comes from fetchValue, which reloads every group and then
        // reads the refreshed cache.
        return noCache ? fetchValue(key) : get(key);
    }

    @Override
    public int getInt(String key, boolean noCache) {
        return Integer.parseInt(get(key, noCache));
    }

    @Override
    public Map<String, String> getConfigurations() {
        try {
            // Returns the live cache map itself after a reload. On failure it returns an empty map
            // not tied to the cache.
            this.loadAll();
            return cache;
        } catch (Exception e) {
            logger.debug("Fail to retrieve the configuration service.", e);
            return new HashMap<String, String>();
        }
    }

    public void updateItemCache(String settingGroup) {
        Map<String, String> data = Maps.newHashMap();
        if (StringUtils.isNotBlank(settingGroup)) {
            data.putAll(JsonUtil.parseJsonToStringMap(settingGroup));
        }
        if (!CollectionUtils.isEmpty(data)) {
            for (Map.Entry<String, String> config : data.entrySet()) {
                // Null values are skipped, and keys missing from the new JSON are never removed,
                // so a setting deleted upstream keeps its last cached value.
                if (config.getValue() != null) {
                    cache.put(config.getKey(), config.getValue());
                }
            }
        }
    }

    private void handleNeptuneSetting() {
        if (this.getSettingsProvider() == null) {
            logger.warn("NeptuneSettingsProvider is not properly setup, cannot get settings");
            return;
        }
        for (String path : settingGroups) {
            try {
                String oldValue = settingGroupCache.get(path);
                String newValue = this.getSettingsProvider().getPropertiesAsJSON(path);
                // A group is merged the first time it is seen and afterwards only when its JSON
                // text differs. A failure on one group is logged and the next group is still read.
                if (this.isValueChanged(oldValue, newValue)) {
                    settingGroupCache.put(path, StringUtils.trimToEmpty(newValue));
                    updateItemCache(newValue);
                    logger.debug("The setting[" + path + "] updated with value[" + newValue + "]");
                }
            } catch (Exception e) {
                logger.warn("Refreshing Neptune setting[" + path + "] fail", e);
            }
        }
    }

    private boolean isValueChanged(String oldValue, String newValue) {
        return oldValue == null || !StringUtils.equals(oldValue, newValue);
    }

    protected ISettingsProvider getSettingsProvider() {
        // The provider is created on first use unless one was set through setSettingsProvider.
        if (this.settingsProvider == null) {
            System.out.println(NeptuneServiceLocator.getBaseURL(true));
            this.settingsProvider = new NeptuneSettingsProvider();
        }
        return this.settingsProvider;
    }

    public void setSettingsProvider(NeptuneSettingsProvider settingsProvider) {
        this.settingsProvider = settingsProvider;
    }

    public void setAutoRefreshInterval(long autoRefreshIntervalByMinute) {
        this.autoRefreshIntervalByMinute = autoRefreshIntervalByMinute;
    }

    public Map<String, String> getCache() {
        return cache;
    }

    /**
     * Each failed attempt sleeps one second, so this count is roughly the startup wait in seconds.
     */
    public void setConnectionRetryTimes(int seconds) {
        this.connectionRetryTimes = seconds;
    }

    @Override
    public void registerChangeNotify(ConfigruationKeyEnum key, SimpleChangeNotifiable listener) {
        ChangeReceiver receiver = new ChangeReceiver(key, listener);
        // Receivers compare equal by key alone, so a second listener registered for the same key
        // is ignored and only the first is kept.
        if (!this.changelisteners.contains(receiver)) {
            this.changelisteners.add(receiver);
        }
    }
}
