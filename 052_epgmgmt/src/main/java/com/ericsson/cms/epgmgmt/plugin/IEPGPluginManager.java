package com.ericsson.cms.epgmgmt.plugin;

import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;
import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.IEPGManagerPlugin;
import com.ericsson.epgmgr.plugin.IEPGManagerPublisher;
import com.ericsson.epgmgr.plugin.PluginProperty;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface IEPGPluginManager {
	/**
	 * Interface fields are static and final, and are set once in the order written.
	 */
	String RECEIVER_ETV_PLUGIN_TYPE = EPGPluginTypeEnum.Publisher.toString();
	String RECEIVER_ETV_PLUGIN_NAME = "ETV";
	String RECEIVER_ETV_PLUGIN_VERSION = "7.1";
	/**
	 * Each id embeds the one above it. For example, if the type text is Publisher, this gives
	 * Publisher_ETV and the plugin id gives Publisher_ETV_7.1.
	 */
	String RECEIVER_ETV_FRAMEWORK_PLUGIN_ID = String.format("%s_%s", RECEIVER_ETV_PLUGIN_TYPE, RECEIVER_ETV_PLUGIN_NAME);
	@SuppressWarnings("squid:S00115")
	String RECEIVER_ETV_PLUGIN_ID = String.format("%s_%s", RECEIVER_ETV_FRAMEWORK_PLUGIN_ID, RECEIVER_ETV_PLUGIN_VERSION);
	
	public boolean isSupportVerion(IEPGManagerPlugin plugin);
	
	/**
	 * These three are deprecated. IEPGMetadataManager offers getAllProvidersEpgFormats and
	 * getAllPublishersEpgFormats with the same return type.
	 */
	@Deprecated
	public List<EpgFormat> getAllConfiguredEpgFormats();

	@Deprecated
	public List<EpgFormat> getAllProvidersEpgFormats();

	@Deprecated
	public List<EpgFormat> getAllPublishersEpgFormats();

	public List<PluginProperty> getProperties(String pluginId) throws EPGPluginException;

	public List<PluginProperty> validateTaskProperties(Task t) throws EPGPluginException;

	public List<PluginProperty> validateTaskPluginProperties(Task t) throws EPGPluginException;

	/**
	 * Discover, initialize the plugin and store its metadata into database from a jar file.
	 * 
	 * @param jar
	 * @return
	 */
	public EpgFormat installPluginFromJar(File jar);

	/**
	 * Install a plugin from a tar or jar package.
	 * 
	 * @param file
	 *            - plugin package file, both tar and jar packages supported
	 * @param docFolder
	 *            - storage folder of plugin documents
	 */
	public void installPluginFromPackage(File file, String docFolder, boolean addTempId);

	/**
	 * Non-permanently delete a plugin given an EPGFormat object.
	 * 
	 * @param format
	 */
	public void unInstallPlugin(EpgFormat format);

	/**
	 * Get installation folder path according to different OSes.
	 * 
	 * @return
	 */
	public String getInstallationFolder();

	/**
	 * Build dynamic name according to a provider or receiver.
	 * 
	 * @param providerName
	 */
	public Map<String, Object> getProviderFileNameAttributes(String providerName);
	
	/**
	 * Publisher lookup takes only a version string. getEpgPlugin takes an id and a plugin type
	 * instead.
	 */
	public IEPGManagerPublisher getEpgPublisherPlugin(String version);
	
	public IEPGManagerPlugin getEpgPlugin(String id, EPGPluginTypeEnum pluginType);
	
	/**
	 * Takes the plugin properties alongside the task. The result is returned as a String.
	 */
	public String validateNoMultipleFilesToRestApi(Task t, List<PluginProperty> pluginProps);
}
