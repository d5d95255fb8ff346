/*
 * Decides whether a plugin's format and version appear in a supported-version setting, and
 * compares dotted numeric version strings. The setting text is parsed by VersionParser into a map
 * from format to version set; the constructor parses a default and the setter replaces it. A
 * version is accepted if it equals a listed version or extends it with more dot-separated parts.
 */
package com.ericsson.cms.epgmgmt.plugin;

import com.ericsson.epgmgr.plugin.IEPGManagerPlugin;
import com.google.common.collect.Maps;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class PluginVersionValidator {
	private static Logger logger = LoggerFactory.getLogger(PluginVersionValidator.class);

	/**
	 * Looked up with the trimmed, upper-cased format, so matches depend on the keys VersionParser
	 * produces.
	 */
	private Map<String, Set<String>> pluginVersionMap = Maps.newHashMap();

	final static String VERSION_NOT_SUPPORT = "The version of the plug-in (%s) is not supported by framework.";

	private static final String DEFAULT_PLUGIN_VERSION = "ETV: 5.0, 5.1, 6.0 ; ETV-LITE: 5.0, 5.1, 6.0";
	private String supportPluginVersionInfo = DEFAULT_PLUGIN_VERSION;

	public PluginVersionValidator() {
		parseVersion(supportPluginVersionInfo);
	}

	public void setSupportPluginVersionInfo(String supportPluginVersionInfo) {
		this.supportPluginVersionInfo = supportPluginVersionInfo;
		logger.info("Set supported EPG Plugin Version : " + supportPluginVersionInfo);
		parseVersion(this.supportPluginVersionInfo);
	}

	/**
	 * The whole map is replaced, so entries from an earlier setting do not survive.
	 */
	private void parseVersion(String versionInfo) {
		VersionParser parser = new VersionParser();
		parser.parse(versionInfo);
		this.pluginVersionMap = parser.getPluginVersionMap();
	}

	/**
	 * Example: ("6.1", "6.0") compares 1 against 0 on the second part, giving 1, so true.
	 */
	public static boolean isNewVersion(String newOne, String old) {
		return compareVersion(newOne, old) > 0;
	}

	/**
	 * Returns false with a warning when the plugin or file is null or the file is missing; an
	 * unsupported version logs both the plugin's and the supported version lists.
	 */
	public boolean isSupportVersion(IEPGManagerPlugin plugin, File file) {
		if (plugin != null && file != null && file.exists()) {
			boolean valid = true;

			if (!isSupportVersion(plugin)) {

				String versionInfo = plugin.getFormat() + ":" + plugin.getVersion();
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append(String.format(VERSION_NOT_SUPPORT, file.getAbsolutePath()));
				stringBuilder.append("\n The plugin version is [").append(versionInfo).append("] but framework only support [").append(supportPluginVersionInfo).append("]");
				String msg = stringBuilder.toString();
				logger.error(msg);
				valid = false;
			}

			return valid;
		}
		logger.warn("Cannot get plugin from file: ({}).", file == null ? null : file.getAbsolutePath());
		return false;
	}

	public boolean isSupportVersion(IEPGManagerPlugin plugin) {

		return isSupportVersion(plugin.getFormat(), plugin.getVersion());
	}

	/**
	 * Blank format or version returns false; otherwise every supported entry is tried and any
	 * match makes the result true.
	 */
	public boolean isSupportVersion(String pluginFormatName, String pluginVersion) {
		if (StringUtils.isBlank(pluginFormatName) || StringUtils.isBlank(pluginVersion)) {
			return false;
		}

		boolean valid = false;

		String format = StringUtils.trim(pluginFormatName).toUpperCase();
		String version = StringUtils.trim(pluginVersion);
		Set<String> versions = pluginVersionMap.get(format);

		if (!CollectionUtils.isEmpty(versions)) {
			for (String supported : versions) {
				if (supported.equals(version) || isSubVersion(supported, version)) {
					valid = true;
				}
			}
		}

		return valid;
	}

	/**
	 * String prefix match on whole parts: supported "5.1" accepts "5.1.3" but not "5.10".
	 */
	private boolean isSubVersion(String supported, String version) {
		// Both must contain a dot, so supported "6" does not accept "6.0".
		return version.contains(".") && supported.contains(".") && version.startsWith(supported + ".");
	}

	/**
	 * Equal trimmed strings return 0 without parsing; otherwise the first differing numeric part
	 * decides, and if all shared parts match, the longer string is greater, so "1.2.0" beats
	 * "1.2". A non-numeric part such as "5.1a" makes Integer.parseInt throw NumberFormatException.
	 */
	private static int compareVersion(String v1, String v2) {
		String left = v1.trim();
		String right = v2.trim();
		if (left.equals(right)) {
			return 0;
		}
		String[] leftArray = left.split("\\.");
		String[] rightArray = right.split("\\.");

		int value;
		int value2;
		for (int i = 0; i < leftArray.length && i < rightArray.length; i++) {
			value = Integer.parseInt(leftArray[i]);
			value2 = Integer.parseInt(rightArray[i]);
			if (value != value2) {
				return value - value2;
			}
		}

		return leftArray.length - rightArray.length;

	}

}
