package com.ericsson.neptune.configuration.settings.client;

import java.util.Map;

/**
 * The Neptune settings of a component, read and changed through the Neptune settings service.
 */
public interface ISettingsProvider {

    /**
     * @return the values of the setting group, by setting name
     */
    Map<String, String> getProperties(String group);

    /**
     * @return the values of the setting group as a JSON object
     */
    String getPropertiesAsJSON(String group);

    /**
     * Changes one setting of the group.
     */
    void saveSingleSetting(String group, String name, String value);
}
