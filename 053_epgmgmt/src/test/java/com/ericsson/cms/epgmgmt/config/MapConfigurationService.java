package com.ericsson.cms.epgmgmt.config;

import com.ericsson.cms.epgmgmt.service.LifeCycle;

import java.util.HashMap;
import java.util.Map;

/**
 * Test double of the module's settings source (ConfigurationService reads them from the portal's
 * settings service): the settings are a fixed map given in the test context.
 */
public class MapConfigurationService implements IConfigurationService, LifeCycle {

    private final Map<String, String> settings = new HashMap<String, String>();

    public void setSettings(Map<String, String> settings) {
        this.settings.putAll(settings);
    }

    @Override
    public String get(String key) {
        return settings.get(key);
    }

    @Override
    public int getInt(String key) {
        return Integer.parseInt(settings.get(key));
    }

    @Override
    public String get(String key, boolean noCache) {
        return get(key);
    }

    @Override
    public int getInt(String key, boolean noCache) {
        return getInt(key);
    }

    @Override
    public Map<String, String> getConfigurations() {
        return new HashMap<String, String>(settings);
    }

    @Override
    public void loadAll() {
    }

    @Override
    public void registerChangeNotify(ConfigruationKeyEnum key, SimpleChangeNotifiable listener) {
    }

    @Override
    public String get(ConfigruationKeyEnum key) {
        return get(key.getValue());
    }

    @Override
    public int getInt(ConfigruationKeyEnum key) {
        return getInt(key.getValue());
    }

    /** The settings are given, nothing to load. */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
