/*
 * Finds a plugin's version string. It first reads the EPG-Plugin-Version attribute of the
 * META-INF/MANIFEST.MF returned by the plugin's class loader. If that gives nothing, it cuts the
 * version out of the file name of the plugin's code source. getVersion caches the first non-empty
 * result in the instance. The two lookup methods are public and can also be called alone.
 */
package com.ericsson.cms.epgmgmt.plugin.version;

import com.ericsson.epgmgr.plugin.IEPGManagerPlugin;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginVersionHelper {
	
	public static final String EPG_PLUGIN_VERSION = "EPG-Plugin-Version";
	public static final String VERSION_PREFIX = "-";
	public static final String EXTENSION_PREFIX = ".";
	
	/**
	 * A non-empty value is returned without any lookup. While it stays null or empty, every
	 * getVersion call repeats both lookups.
	 */
	private String version;
	
	Logger logger = LoggerFactory.getLogger(PluginVersionHelper.class);
	
	public String getVersion(Class<? extends IEPGManagerPlugin> pluginClass) {
		
		if (!Strings.isNullOrEmpty(version)) {
			return version;
		}
		
		// get version from MANIFEST.MF
		version = getVersionFromManifest(pluginClass);
		if(!Strings.isNullOrEmpty(version)) {
			return version;
		}
		
		// get version from jar filename
		version = getVersionFromJarName(pluginClass);
		if (!Strings.isNullOrEmpty(version)) {
			return version;
		}	
		
		return null;
	}

	public String getVersionFromManifest(Class<? extends IEPGManagerPlugin> pluginClass) {
		String pluginVersion = null;
		Manifest manifest = null;

		try {

			try (InputStream manifestStream = pluginClass.getClassLoader().getResourceAsStream("META-INF/MANIFEST.MF")) {
				manifest = new Manifest(manifestStream);
			}
			Attributes attrs = manifest.getMainAttributes();
			// Null when the attribute is absent, which sends getVersion on to the jar-name lookup.
			pluginVersion = attrs.getValue(EPG_PLUGIN_VERSION);

		} catch (IOException e) {
			logger.warn("Failed to get pluginVersion from MENIFEST", e);
			return null;
		} finally {
			if (manifest != null) {
				manifest.clear();
			}
		}
		return pluginVersion;
	}
	
	/**
	 * Takes the text between the first "-" and the last "." of the code source's file name. For
	 * "plugin-1.2.jar", indexOf("-") is 6, so the start is 7; the last "." is at 10, giving "1.2".
	 * With no "-" the start is 0, so the whole name minus the extension is returned. With no "."
	 * the end is -1, which raises IndexOutOfBoundsException; that is logged and null is returned.
	 */
	public String getVersionFromJarName(Class<? extends IEPGManagerPlugin> pluginClass) {
		String pluginVersion = null;
		String jarFileName = null;
		
		try {
			
			jarFileName = Paths.get(pluginClass.getProtectionDomain().getCodeSource().getLocation().toURI())
					.getFileName().toString();

			pluginVersion = jarFileName.substring(jarFileName.indexOf(VERSION_PREFIX) + VERSION_PREFIX.length(),
					jarFileName.lastIndexOf(EXTENSION_PREFIX));
		} catch (URISyntaxException e) {
			logger.warn("Failed to get pluginVersion from jar name", e);
		} catch (IndexOutOfBoundsException ex) {
			logger.warn("Invalid jar file name {}", jarFileName, ex);
		}
		return pluginVersion;
	}
	
}
