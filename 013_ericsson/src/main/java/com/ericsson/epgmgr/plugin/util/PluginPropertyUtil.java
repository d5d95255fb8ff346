package com.ericsson.epgmgr.plugin.util;

import com.ericsson.epgmgr.plugin.PluginProperty;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PluginPropertyUtil {

    private static final String PROPERTY_DOC_SUFFIX = ".doc";
    private static final String PROPERTY_ERR_SUFFIX = ".error";
    private static final String PROPERTY_ADDITIONAL_ERROR = "additional.error";

    /**
     * Gets the property value. When the value is blank, then the value is set to the default value.
     *
     * @param pluginProperties
     *            the plugin properties
     * @param key
     *            the key
     * @return the property value, or <code>null</code> when no property has the key
     */
    public static String getPluginProperty(List<PluginProperty> pluginProperties, final String key) {
        final PluginProperty pp = findPluginPropertyByKey(pluginProperties, key);
        if (pp == null) {
            // An absent key gives null, unlike a blank value, which falls back to the default.
            return null;
        }

        return getPluginPropertyValue(pp);
    }

    /**
     * Finds the plugin property with the given name.
     *
     * @param pluginProperties
     *            the plugin properties
     * @param key
     *            the property name
     * @return the matching plugin property, or <code>null</code> when none matches
     */
    public static PluginProperty findPluginPropertyByKey(List<PluginProperty> pluginProperties, final String key) {
        for (final PluginProperty pp : pluginProperties) {
            // A null key throws here once the list is non-empty. The first match wins over any
            // duplicates.
            if (key.equals(pp.getName())) {
                return pp;
            }
        }
        return null;
    }

    /**
     * Parses the plugin properties.
     *
     * @param properties
     *            the properties retrieved from the plugin properties file
     * @return the list of plugin properties
     */
    public static List<PluginProperty> parsePluginProperties(final Properties properties) {
        final List<PluginProperty> etvProperties = new ArrayList<PluginProperty>();
        String key;
        // Result order follows Properties iteration, which is unspecified. A key that is not a
        // String throws ClassCastException.
        for (final Object k : properties.keySet()) {
            key = (String) k;
            // Skips metadata entries. A key is skipped if it contains additional.error anywhere,
            // not just at the end.
            if (!key.endsWith(PROPERTY_DOC_SUFFIX) && !key.endsWith(PROPERTY_ERR_SUFFIX) && !key.contains(PROPERTY_ADDITIONAL_ERROR)) {
                final String labelToolTip = StringUtils.trimToEmpty(properties.getProperty(key + PROPERTY_DOC_SUFFIX));
                // Limit 2 keeps any later commas in the tool tip: "Name,Hint, more" gives label
                // "Name" and tool tip "Hint, more". A missing .doc entry gives an empty label and
                // tool tip.
                final String[] tips = labelToolTip.split(",", 2); // split the label and tool tip
                final String uiLabel = tips[0];
                final String uiToolTip = tips.length > 1 ? tips[1] : "";
                etvProperties.add(new PluginProperty(key, properties.getProperty(key), null, null, uiLabel, uiToolTip, null));
            }
        }
        return etvProperties;
    }

    /**
     * Gets the plugin property value. When the value is blank, then the value is set to the default value.
     *
     * @param pluginProperty
     *            the plugin property
     * @return the plugin property value
     */
    public static String getPluginPropertyValue(final PluginProperty pluginProperty) {
        String value = StringUtils.trim(pluginProperty.getConfiguredValue());
        // when there is no value set by user use the default value
        if (StringUtils.isBlank(value)) {
            // Null, empty or whitespace counts as blank. The default is trimmed too and may itself
            // be null.
            value = StringUtils.trim(pluginProperty.getDefaultValue());
        }
        return value;
    }

}
