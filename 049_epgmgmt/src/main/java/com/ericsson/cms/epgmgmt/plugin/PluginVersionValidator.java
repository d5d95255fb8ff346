/*
 * Decides whether a plug-in's format and version are supported. A version whose major number lies
 * between a minimum (9.0 unless changed) and the framework's major version is accepted for any
 * format. Otherwise the version must equal, or extend, a version listed for that format in the
 * configuration read by VersionParser. The configuration is read again on each string-based check,
 * so edits to the file apply at once. Static helpers also order dot-separated numeric versions.
 */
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

public class PluginVersionValidator{
    private static Logger logger=LoggerFactory.getLogger(PluginVersionValidator.class);

    /**
     * Upper-cased format name mapped to its listed versions; replaced as a whole on each parse,
     * and left empty if the config file could not be read.
     */
    private Map<String, Set<String>> pluginVersionMap = Maps.newHashMap();

    final static String VERSION_NOT_SUPPORT = "The version of the plug-in (%s) is not supported by framework.";

    private String frameworkVersion = null;
    private String minimumSupportedframeworkVersion = "9.0";

    public PluginVersionValidator(){
        frameworkVersion = VersionInfo.getMajorVersion();
        parseVersion();
    }
    
    public void setMinimumSupportedVersion(String version){
      minimumSupportedframeworkVersion =  version;
    }

    private void parseVersion(){
        VersionParser parser = new VersionParser();
        parser.parseFromConfigFile();

        pluginVersionMap = parser.getPluginVersionMap();
    }

    public static boolean isNewVersion(String newOne, String old) {
        return (compareVersion(newOne, old) > 0);
    }

    public static boolean isSameVersion(String newOne, String old){
        return (compareVersion(newOne, old) == 0);
    }

    public boolean isSupportVersion(IEPGManagerPlugin plugin, File file) {
        // A null plug-in, a null file or a missing jar is rejected with a warning, not an
        // exception.
        if(plugin==null || file==null || !file.exists()) {
            logger.warn("Cannot get plugin from file: ({}).", (file==null) ? "" : file.getAbsolutePath());
            return false;
        }
        boolean valid = true;

        if (!isSupportVersion(plugin)) {
            String versionInfo = plugin.getFormat() + ":" + plugin.getVersion();
            String msg = String.format(VERSION_NOT_SUPPORT, file.getAbsolutePath());

            msg += "\n The plugin version is [" + versionInfo + "] but framework only support [" + pluginVersionMap + "]";
            logger.error(msg);

            valid = false;
        }

        return valid;
    }

    public boolean isSupportVersion(IEPGManagerPlugin plugin){
        // Reads the format and version from the plug-in; unlike the file overload, a null plug-in
        // is not guarded here.
        return isSupportVersion(plugin.getFormat(), plugin.getVersion());
    }

    public boolean isSupportVersion(String pluginFormatName, String pluginVersion) {

        // A blank format or version is never supported.
        if (StringUtils.isBlank(pluginFormatName) || StringUtils.isBlank(pluginVersion)) return false;

        parseVersion();

        boolean valid = false;
        String format = StringUtils.trim(pluginFormatName).toUpperCase();
        String version = StringUtils.trim(pluginVersion);

        // Example: if VersionInfo gives majors 9 for the minimum and 11 for the framework, a
        // version with major 10 passes here whatever its format.
        if(isDefaultSupportedVersion(version)) {
            valid = true;
        }else{
            Set<String> versions = pluginVersionMap.get(format);

            if (!CollectionUtils.isEmpty(versions)) {
                // The loop has no early exit and scans all listed versions, but any single match
                // is enough.
                for (String supported : versions) {
                    if(supported.equals(version) || isSubVersion(supported, version)){
                        valid = true;
                    }
                }
            }
        }

        return valid;
    }

    private boolean isSubVersion(String supported, String version) {
        // Example: a listed 2.1 accepts 2.1.3 but not 2.10; a listed 2 has no dot, so it accepts
        // only exactly 2 through the equals test.
        return (version.contains(".") && supported.contains(".") && version.startsWith(supported + "."));
    }

    public boolean isDefaultSupportedVersion(String version){
      int maxVersion = VersionInfo.getMajorVersionNumberValue(frameworkVersion);
      int minVersion = VersionInfo.getMajorVersionNumberValue(minimumSupportedframeworkVersion);
      
      int currentVersion = VersionInfo.getMajorVersionNumberValue(version);
      // Both bounds are inclusive.
      return ((currentVersion >= minVersion) && (currentVersion <= maxVersion));
    }

    /**
     * To compare two dot-separated numeric versions
     *
     * @param v1 the version to compare
     * @param v2 the version to compare
     * @return
     * <p>
     * -  value less than 0 : if the 1st param is less than the 2nd param.
     * -  value equals 0    : if the 1st param is equal to the 2nd param.
     * -  value greater 0   : if the 1st param is greater than the 2nd param.
     * </p>
     */
    private static int compareVersion(String v1, String v2) {
        v1 = v1.trim();
        v2 = v2.trim();

        // Identical strings return 0 before any parsing, so even non-numeric versions that are
        // equal count as the same.
        if (v1.equals(v2)) {
            return 0;
        }

        String[] s1 = v1.split("\\.");
        String[] s2 = v2.split("\\.");

        // Example: 1.10 against 1.9 gives 10 - 9 = 1, so 1.10 is newer; 1.2 against 1.2.0 gives
        // the length difference -1. A non-numeric part throws NumberFormatException.
        for (int i = 0; i < s1.length && i < s2.length; i++) {
            int c1 = Integer.parseInt(s1[i]);
            int c2 = Integer.parseInt(s2[i]);

            if (c1 != c2) {
                return c1 - c2;
            }
        }

        return s1.length - s2.length;
    }
}
