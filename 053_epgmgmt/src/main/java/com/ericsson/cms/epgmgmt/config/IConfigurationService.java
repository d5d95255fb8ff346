package com.ericsson.cms.epgmgmt.config;

import java.util.Map;

/**
 * <pre>
 *	The interface for the retrieving configuration parameters
 *
 * </pre>
 */
public interface IConfigurationService {

    /** The camel properties setting name. */
    public static final String UI_CONFIGURATION_PROPERTIES_SETTING_PATH = "com.ericsson.cms.epgmgmt.configuration";

    /** The mail setting name. */
    public static final String UI_CONFIGURATION_MAIL_SETTING_PATH = "com.ericsson.cms.email";

    /** The date setting name. */
    public static final String UI_CONFIGURATION_DATE_SETTING_PATH = "com.ericsson.cms.neptune.datetime";

    /** The set used for configuration path. */
    public static final String UI_CONFIGURATION_NEPTUNE_DATETIME_SETTING_PATH = "com.ericsson.cms.neptune.datetime";

    /**
     * Note that UI_CONFIGURATION_DATE_SETTING_PATH and
     * UI_CONFIGURATION_NEPTUNE_DATETIME_SETTING_PATH hold the same string, so both name one
     * setting group.
     */
    public static final String KEY_MENUS = "menus";

    public static final String KEY_MODULE_INFO = "moduleInfo";
    /**
     * Retrieve the String config data with specified key.
     * 
     * @param key
     *            The key of the metadata.
     * @return The data related the key
     */
    public String get(String key);

    /**
     * Retrieve the Integer config data with specified key.
     * 
     * @param key
     *            The key of the metadata.
     * @return The data related the key
     */
    public int getInt(String key);

    /**
     * Retrieve the config data with specified key.
     * @param key The key of the metadata.
     * @param noCache if true, don't check in cache map
     * @return The data related the key
     */
    public String get(String key, boolean noCache);

    /**
     * Retrieve the config data with specified key.
     * @param key The key of the metadata.
     * @param noCache if true, don't check in cache map
     * @return The data related the key
     */
    public int getInt(String key, boolean noCache);
    
    /**
     * Gets all of configurations.
     * 
     * @return the configurations
     * @throws Exception
     *             the exception
     */
    public Map<String, String> getConfigurations() throws Exception;

    /**
     * Load all data from configuration source.
     */
    public void loadAll();
    
    /**
     * Registers callback when configuration item changed.
     * @param key the key of the configuration item
     * @param listener the callback
     */
    public void registerChangeNotify(ConfigruationKeyEnum key, SimpleChangeNotifiable listener);

    /**
     * Retrieve the String config data with specified key.
     * 
     * @param key
     *            {@link ConfigruationKeyEnum} The key of the metadata.
     * @return The data related the key
     */
    public String get(ConfigruationKeyEnum key);
    
    /**
     * Retrieve the Integer config data with specified key.
     * 
     * @param key
     *            {@link ConfigruationKeyEnum} The key of the metadata.
     * @return The data related the key
     */
    public int getInt(ConfigruationKeyEnum key);
}
