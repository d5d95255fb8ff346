package com.ericsson.cms.epgmgmt.utility;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility for EPG version information.
 */
public class VersionInfo {
	private static Logger logger = LoggerFactory.getLogger(VersionInfo.class);
	/**
	 * Value kept when neither class below can be loaded or the lookup throws.
	 */
	private static String majorVersion = "7.1";
	
	// Read the major version from the name of the jar file that holds a known class.
	static {
		try {
			// The interface class is tried only when this class is missing; any other exception
			// from this lookup skips the second attempt.
			paseClusterServiceToGetMajorVersion("com.ericsson.cms.neptune.cluster.Cluster", "neptune_cluster_service-");
			logger.info("Found the EPG version info, The  current EPG version is " + majorVersion);
		} catch (ClassNotFoundException ex) {
			try {
				paseClusterServiceToGetMajorVersion("com.ericsson.cms.epgmgmt.plugin.IEPGPluginManager", "cms_epgmgmt_interface-");
			} catch (ClassNotFoundException e) {
				logger.debug("Cannot find the current EPG version info. ", e);
			}
		} catch (Exception e) {
			logger.debug("Cannot find the current EPG version info. ", e);
		}
	}

	/**
	 * Takes the three characters right after the prefix in the jar location, e.g.
	 * "cms_epgmgmt_interface-6.8.0.jar" gives "6.8".
	 */
	private static void paseClusterServiceToGetMajorVersion(String className, String jarFileNamePrefix)
			throws ClassNotFoundException {
		Class serviceClass = Class.forName(className);
		String neptuneJarFile = serviceClass.getProtectionDomain().getCodeSource().getLocation().toString();
		int prefixIndex = neptuneJarFile.indexOf(jarFileNamePrefix);
		if (prefixIndex < 0) {
			return;
		}
		int start = prefixIndex + jarFileNamePrefix.length();
		majorVersion = neptuneJarFile.substring(start, start + 3);
	}

	public static String getMajorVersion() {
		return majorVersion;
	}

	/**
	 * Read number of version number string E.g "6.8" =>68;"7.1"=>71 and so on.
	 *
	 * @param version
	 *            version number string E.g "6.8"
	 * @return Major version number E.g 68 if error occur then return -1
	 */
	public static int getMajorVersionNumberValue(String version) {
		String value = null;
		// With more than one dot only the first two parts are joined, so "6.8.1" gives 68;
		// otherwise the dots are removed, "7.1" gives 71.
		if (StringUtils.countMatches(version, ".") > 1) {
			String[] pairs = StringUtils.split(version, ".");
			value = pairs[0] + pairs[1];
		} else {
			value = StringUtils.remove(version, ".");
		}

		return getIntValue(value);
	}

	private static int getIntValue(String value) {
		try {
			return Integer.parseInt(StringUtils.trim(value));
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
