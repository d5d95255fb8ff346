package com.sysavio.neptune.configuration.service;

import com.sysavio.neptune.configuration.entity.IProductInfo;
import com.sysavio.neptune.validation.SettingValidationException;

import java.io.File;
import java.util.Map;

/**
 * Shared contract for reading and saving settings, used locally and remotely.
 */
public interface IConfigurationServiceBase {

    /**
     * Finds a configuration file by name.
     */
    public abstract File getFile(String fileName);

    /**
     * Same as getFile, but looks in the given application install directory.
     */
    public abstract File getFile(String fileName, String applicationInstallDirectory);

    /**
     * @return the installation directory for the product
     */
    String getInstallDirectory();

    /**
     * @return info describing the product
     */
    IProductInfo getProductInfo();

    /**
     * Get all the properties for the specified group.
     * 
     * <p>The group names are a <code>'.'</code> delimited name identifying the category, e.g. <code>cluster</code> or
     * <code>cluster.config</code>.
     * 
     * @param group a <code>'.'</code> delimited string, e.g. <code>cluster.config</code>
     * 
     * @return a Map of keys (strings) and values (strings).
     * @throws IllegalArgumentException if the group is invalid.
     */
    public Map<String, String> getProperties(String group);

    /**
     * Every setting definition serialized as one JSON document.
     */
    public String getAllSettingDefinitionsAsJSON();
    
    /**
     * Saves values for a group; throws if a value fails validation.
     */
    public void saveSettings(String group, Map<String, String> keyValues)
    			throws SettingValidationException;

    /**
     * One group's values as JSON, with nested paths such as parent.child[1].val expanded into
     * objects and arrays.
     */
    public String getPropertiesAsJSON(String group);

    /**
     * Save (overwrite) all settings with the settings definitions
     * and value in the importSettings map.
     * 
     * The map contains must follow the format:
     * First level map key is the group name
     * Second level map key is the setting name. If the setting is a complex setting, the variable will
     * contain the full path of the child setting, using a "." for dividing chileren levels.
     * e.g. parent.child.val = 123
     * 
     * In the case of a complex setting that is an array, the path for a child setting will contain 
     * the index value between "[" and "]".
     * i.e. parent.child[1].val = 123
     * 
     * @param importSettings
     * @param overWrite if false, does not overwrite previous settings. 
     * @throws SettingValidationException
     */
    public void importAllSettings(Map<String, Map<String, String>> importSettings, boolean overWrite)
    		throws SettingValidationException;

    /**
     * Saves provided key-value pairs for given group. The map
     * of key-value pairs contain the key of the setting and
     * its value. In order to rename a setting, one must define
     * a new unique key.
     * 
     * @param group the group name, e.g. System
     * @param keyValues the key value map
     * @param overwrite flag indicating if validation parsing should be done
     *            strictly against setting definition, previously saved
     *            settings may be customized from the definition value ranges.
     * @throws SettingValidationException
     */
    public void saveSettings(String group, Map<String, String> keyValues, boolean overwrite)
            throws SettingValidationException;
    
    
    /**
     * Sets the value for a single setting.
     * Use same formatting for variable path as in the importAllSettings.
     * 
     * @param groupName
     * @param variablePath
     * @param value
     */
    void saveSingleSetting(String groupName, String variablePath, String value)
    		throws SettingValidationException;
}
