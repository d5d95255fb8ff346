/*
 * Turns a text such as "ETV:5.1,6.0; GLF:7.1" into a map from upper-case format names to
 * insertion-ordered sets of versions. Entries for a format repeated in one call or across calls
 * are merged into one set.
 */
package com.ericsson.cms.epgmgmt.plugin;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * Parse the version info from plugin provider or publisher.
 * 
 */
public class VersionParser {
    private Map<String, Set<String>> pluginVersionMap = Maps.newHashMap();
   
    /**
     * parse the version from the plugin provider or publisher.
     * @param versionInfo
     */
    public void parse(String versionInfo) {
        if (StringUtils.isBlank(versionInfo)) {
            return;
        }
        
        String[] formats = StringUtils.split(versionInfo, ";");
        for (String format : formats) {
            if (StringUtils.isNotBlank(format)) {
                // Example: " etv:5.1, 6.0" gives key "ETV" and versions "5.1" and "6.0", all
                // trimmed.
                String[] pair = StringUtils.split(StringUtils.trim(format), ":");
                // Entries such as "ETV:" or "A:B:C" do not split into exactly two parts and are
                // skipped.
                if (pair.length == 2) {
                    String[] versions = StringUtils.split(StringUtils.trim(pair[1]), ",");
                    updateVersion(pair[0], versions);
                }
            }

        }

    }


    
    private void updateVersion(String formatName, String[] versions) {
        String key = StringUtils.trim(formatName).toUpperCase();
        Set<String> versonContainer = pluginVersionMap.get(key);
        if (versonContainer == null) {
            versonContainer = Sets.newLinkedHashSet();
        }

        for (String version : versions) {
            versonContainer.add(StringUtils.trim(version));
        }

        pluginVersionMap.put(key, versonContainer);
    }

    /**
     * 
     * @return the plugin version map.
     */
    public Map<String, Set<String>> getPluginVersionMap() {
        // Returns the internal map itself, so later parse calls change what the caller holds.
        return this.pluginVersionMap;
    }
}
