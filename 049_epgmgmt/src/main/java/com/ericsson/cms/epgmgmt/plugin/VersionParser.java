/*
 * Builds a map from upper-cased plug-in format names to insertion-ordered sets of trimmed version
 * strings. The input is either a string such as "fmt:1.0,1.1;other:2" or a JSON object of format
 * to version list. The JSON comes from the file named by the epgPluginConfigFile system property,
 * or from a fixed default path. Versions for a format that is already present are merged in, not
 * replaced.
 */
package com.ericsson.cms.epgmgmt.plugin;

import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VersionParser {
    private static Logger logger = LoggerFactory.getLogger(PluginVersionValidator.class);

    private Map<String, Set<String>> pluginVersionMap = Maps.newHashMap();

    private static final String PLUGIN_CONFIG_FILE = System.getProperty("epgPluginConfigFile",
                                                                        "/opt/sysavio/cms/epg/plugin-conf/supportedPluginVersionInfo.json");

    public void parse(String versionInfo){
        if(StringUtils.isBlank(versionInfo)) return;

        String[] formats = StringUtils.split(versionInfo, ";");

        for(String format: formats){
            if(StringUtils.isNotBlank(format)) {
                String[] pair = StringUtils.split(StringUtils.trim(format), ":");

                // Segments without a non-empty part on each side of a single colon are skipped,
                // e.g. "fmt" or "fmt:".
                if (pair.length == 2) {
                    String[] versions = StringUtils.split(StringUtils.trim(pair[1]), ",");

                    updateVersion(pair[0], versions);
                }
            }
        }
    }

    public void parseFromConfigFile() {
        try {
            Map<String, ? extends Collection<String>> jsonValue = (Map) JsonUtil.readObject(new File(PLUGIN_CONFIG_FILE), Map.class);
            jsonValue
                    .forEach((k, v) -> updateVersion(k, (v == null) ? new String[] {} : v.toArray(new String[] {})));
        } catch (Exception e) {
            // Any read or cast failure is only logged at info level and leaves the map as it was.
            logger.info("Parse the version config file: " + PLUGIN_CONFIG_FILE, e);
        }
    }

    private void updateVersion(String formatName, String[] versions) {
        // Trimming and upper-casing here make " xmltv" and "XMLTV" the same key, matching the
        // lookup in PluginVersionValidator.
        String key = StringUtils.trim(formatName).toUpperCase();
        Set<String> versonContainer = pluginVersionMap.get(key);
        if(versonContainer == null){
            versonContainer = Sets.newLinkedHashSet();
        }
        for(String version: versions){
            versonContainer.add(StringUtils.trim(version));
        }
        pluginVersionMap.put(key, versonContainer);
    }

    public Map<String, Set<String>> getPluginVersionMap() {
        return pluginVersionMap;
    }
}
