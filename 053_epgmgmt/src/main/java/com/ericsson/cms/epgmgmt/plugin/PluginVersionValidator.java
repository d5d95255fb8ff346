package com.ericsson.cms.epgmgmt.plugin;

import com.ericsson.cms.epgmgmt.utility.VersionInfo;
import com.ericsson.epgmgr.plugin.IEPGManagerPlugin;
import com.google.common.collect.Maps;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * Validator for EPG manager core and plugin version.
 */
public class PluginVersionValidator {
	private static Logger logger = LoggerFactory.getLogger(PluginVersionValidator.class);
    private Map<String, Set<String>> pluginVersionMap = Maps.newHashMap();

    static final String VERSION_NOT_SUPPORT = "The version of the plug-in (%s) is not supported by framework.";
    /**
     * Format is "FORMAT:v1,v2;FORMAT:v3". Names are matched case-insensitively by VersionParser.
     */
    private static final String DEFAULT_PLUGIN_VERSION="ETV:5.1,6.0,7.0,7.1; ETV-LITE:5.1,6.0,7.0,7.1; GLF:7.1";

    private String supportPluginVersionInfo = DEFAULT_PLUGIN_VERSION;
    private String frameworkVersion = null;
    private String minimumSupportedframeworkVersion = "5.1";

    /**
     * 
     * Constructor function.
     */
    public PluginVersionValidator() {
        frameworkVersion = VersionInfo.getMajorVersion();
        // The default list is parsed at construction; setSupportPluginVersionInfo replaces it
        // completely.
        parseVersion(supportPluginVersionInfo);
    }

    public void setMinimumSupportedVersion(String version){
        this.minimumSupportedframeworkVersion=version;
    }

    /**
     * 
     * set supported plugin version info. with these value, the default setting for supported version will be 
     * overrided.
     * @param supportPluginVersionInfo
     */
    public void setSupportPluginVersionInfo(String supportPluginVersionInfo) {
        this.supportPluginVersionInfo = supportPluginVersionInfo;
        logger.info("Set supported EPG Plugin Version : "+supportPluginVersionInfo);
        parseVersion(this.supportPluginVersionInfo);
    }


    private void parseVersion(String versionInfo) {
        VersionParser parser= new VersionParser();
        parser.parse(versionInfo);
        // Replaces the map rather than merging with the previous one.
        this.pluginVersionMap = parser.getPluginVersionMap();
    }

    /**
     * compare two versions.
     * @param newOne
     * @param old
     * @return true - if the new one is newer than old one. false otherwise.
     */
    public static boolean isNewVersion(String newOne, String old) {
        return compareVersion(newOne, old) > 0;
    }

    public static boolean isSameVersion(String newOne, String old) {
        return compareVersion(newOne, old) == 0;
    }

    /**
     * check if the plugin has supported version.
     * @param plugin
     * @param file
     * @return
     */
    public boolean isSupportVersion(IEPGManagerPlugin plugin, File file) {
        boolean valid=true;

        if (plugin == null || file == null || !file.exists()) {
            logger.warn("Cannot get plugin from file: ({}).", file == null ? null : file.getAbsolutePath());
            return false;
        }

        if (!isSupportVersion(plugin)) {
            String versionInfo = plugin.getFormat() + ":" + plugin.getVersion();
            String msg = String.format(VERSION_NOT_SUPPORT, file.getAbsolutePath());

            msg += "\n The plugin version is [" + versionInfo + "] but framework only support [" + supportPluginVersionInfo + "]";
            logger.error(msg);
            valid= false;
        }
        
        return valid;
    }

    /**
     * check if the plugin has supported version.
     * @param plugin
     * @return true - if the plugin version is support. false otherwise.
     */
    public boolean isSupportVersion(IEPGManagerPlugin plugin) {
        return isSupportVersion(plugin.getFormat(), plugin.getVersion());
    }

    /**
     * check if the plugin name and its version are supported.
     * @param pluginFormatName
     * @param pluginVersion
     * @return
     */
    public boolean isSupportVersion(String pluginFormatName, String pluginVersion){
        boolean valid=false;
        if(StringUtils.isBlank(pluginFormatName) || StringUtils.isBlank(pluginVersion)){
            return false;
        }
        // Upper-cased to match the keys VersionParser stores. The version is trimmed but keeps its
        // case.
        String format = StringUtils.trim(pluginFormatName).toUpperCase();
        String version = StringUtils.trim(pluginVersion);

        // A version inside the major version range is accepted for any format, without checking
        // the list.
        if (isDefaultSupportedVersion(version)) {
            valid = true;
        } else {
            Set<String> versions = pluginVersionMap.get(format);
            if(!CollectionUtils.isEmpty(versions)){
                for (String supported : versions) {
                    // Prefix match when both contain a dot. For example, supported "7.1" accepts
                    // "7.1.2".
                    if(supported.equals(version) || isSubVersion(supported, version)){
                        valid=true;
                    }
                    
                }
            }
        }
        
        return valid;
    }

    private boolean isSubVersion(String supported,  String version) {
        return version.contains(".") && supported.contains(".") && version.startsWith(supported + ".");
    }

    /**
     * version is supported in the default view:
     * if the latest version is 7.0 , the supported version is in [5.1,7.0]
     * @param version
     * @return
     */
    public boolean isDefaultSupportedVersion(String version) {
        int maxVersion = VersionInfo.getMajorVersionNumberValue(frameworkVersion);
        int minVersion = VersionInfo.getMajorVersionNumberValue(minimumSupportedframeworkVersion);
        int currentVersion = VersionInfo.getMajorVersionNumberValue(version);

        // Both bounds are inclusive.
        return currentVersion >= minVersion && currentVersion <= maxVersion;

    }

    /**
     * Compares numeric segments left to right, so "7.10" is newer than "7.9". A non-numeric
     * segment throws NumberFormatException.
     */
    private static int compareVersion(String v1, String v2) {
        String str1 = v1.trim();
        String str2 = v2.trim();
        if (str1.equals(str2)) {
            return 0;
        }

        String[] arr1 = str1.split("\\.");
        String[] arr2 = str2.split("\\.");
        for (int i = 0; i < arr1.length && i < arr2.length; i++) {
            int int1 = Integer.parseInt(arr1[i]);
            int int2 = Integer.parseInt(arr2[i]);
            if (int1 != int2) {
                return int1 - int2;
            }
        }
        // When the shared segments are equal, the one with more segments is newer: "7.1.0" beats
        // "7.1".
        return arr1.length - arr2.length;
    }

}
