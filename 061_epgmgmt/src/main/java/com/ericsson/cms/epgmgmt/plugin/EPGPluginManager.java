/*
 * Discovers EPG provider and publisher plugin jars in an installation folder, records each one as
 * an EpgFormat row with its properties, and answers queries about installed formats and task
 * plugin properties. After setInstallationFolder clears the folder-error flag, start first
 * soft-deletes formats whose jar has vanished. It then takes a cluster token, scans the jars,
 * keeps those whose framework versions overlap the configured list, groups them by type, format
 * and version in pluginRepositoy, and installs the entries needLoadPlugin selects. Other methods
 * reload a plugin from the jar path stored in its format record through PluginFactory, and static
 * helpers read attribute flags from a plugin.
 */
package com.ericsson.cms.epgmgmt.plugin;

import com.ericsson.cms.epgmgmt.cluster.HazelcastManager;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyEntity;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyValue;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.service.IPluginPropertyManager;
import com.ericsson.cms.epgmgmt.utility.misc.EpgFormatUtil;
import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.IEPGManagerPlugin;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;
import com.ericsson.epgmgr.plugin.IEPGManagerPublisher;
import com.ericsson.epgmgr.plugin.ManagementFeature;
import com.ericsson.epgmgr.plugin.PluginAttribute;
import com.ericsson.epgmgr.plugin.PluginProperty;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class EPGPluginManager implements IEPGPluginManager {

	private static Log logger = LogFactory.getLog(EPGPluginManager.class);
	private static final String FILE_SEPARATOR = System.getProperty("file.separator");
	private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
	/**
	 * Resolves to <product dir>/plugins/epgmgmt, with the product dir taken from a system
	 * property; setInstallationFolder falls back to it when given a blank path.
	 */
	private static final String DEFAULT_INSTALLATION_FOLDER 
		= System.getProperty(PRODUCT_DIR) + FILE_SEPARATOR + "plugins" + FILE_SEPARATOR + "epgmgmt";

	private String installationFolder;
	private HazelcastManager hazelcastManager;
	private IPluginPropertyManager pluginPropertyManger;
	private IEPGMetadataManager epgMetadataManager;
	private IAlarmActivityLogManager applicationLogger;
	private List<String> pluginFrameworkVersions;
	/**
	 * Only reported by getPluginFrameworkVersion; plugin compatibility is checked against the
	 * injected pluginFrameworkVersions list instead.
	 */
	private static final String PLUGIN_FRAMEWORK_VERSION = "3.0";
	
	/**
	 * Starts true, so start does nothing unless setInstallationFolder ran and found the folder
	 * both existing and writable.
	 */
	private boolean hasFolderError = true;
	/**
	 * When true, every discovered version of a format is kept and may be installed; when false
	 * only the newest version per type and format is kept, and a format already installed under
	 * another version blocks the new one.
	 */
	private boolean multipleVersionsSupport;
	
	/**
	 * Plugin type name, then format name, then (version, jar) entries; filled by addPluginInfo in
	 * the first phase of autoInstallPlugin and read in its second phase.
	 */
	private final Map<String, Map<String, List<AbstractMap.SimpleEntry<String,File>>>> pluginRepositoy = new HashMap<>();

	@PostConstruct
	public void start() {
		// The setters for the folder, multiple-version mode and framework versions must all have
		// run before this, since both steps below read them.
		if (hasFolderError){
			return;
		}
		// Runs before the install pass so that records with missing jars are already marked
		// deleted; needLoadPlugin then treats a deleted record as needing reinstall if its jar
		// shows up again.
		checkPluginsInSystem();
		autoInstallPlugin();
	}

	private void autoInstallPlugin() {
		@SuppressWarnings("unchecked")
		List<File> listOfFiles = (List<File>) FileUtils.listFiles(new File(
				installationFolder), FileFilterUtils.suffixFileFilter(".jar"),
				TrueFileFilter.INSTANCE);
		
		// The key is the class name, so every cluster node running this manager competes for the
		// same token and only the holder performs the scan and install.
		String key = this.getClass().getName();
		try {
			boolean can = hazelcastManager.acquireToken(key, 7200L);
			if (!can){
				logger.error(String.format("Faild to get the hazelcast key '%s'", key));
				return;
			}
			
			// First phase: identify the plugin in each jar, drop it when its framework versions
			// don't match, and record the rest; a failing jar is logged and the loop moves on.
			for (File file : listOfFiles) {
				try {
					IEPGManagerPlugin plugin = findPluginInFile(file);
					if((plugin != null) && validateVersion(plugin)){
						addPluginInfo(plugin,file);
					}
				} catch (Exception e) {
					logger.error("Errors occur during the installation of plugin " + file.getAbsolutePath(), e);
				}
			}
			
			// Second phase: each recorded (version, jar) pair is installed only when
			// needLoadPlugin says its database record is absent, deleted or older than the jar.
			for( String type : pluginRepositoy.keySet()){
				Map<String, List<AbstractMap.SimpleEntry<String,File>>> pluginsWithType = pluginRepositoy.get(type);
				for(String format : pluginsWithType.keySet()){
					List<AbstractMap.SimpleEntry<String,File>> pluginsWithFormat = pluginsWithType.get(format);
					for(AbstractMap.SimpleEntry<String, File> plugin : pluginsWithFormat){
						String version = plugin.getKey();
						File jarFile = plugin.getValue();
						try {
							boolean needInstall = needLoadPlugin(type,format,version,jarFile);
							if(needInstall)
								installPlugin(jarFile);
						} catch (Exception e) {
							logger.error("Errors occur during the installation of plugin " + jarFile.getAbsolutePath(), e);
						}
					}
				}
			}
		} catch (Exception e) {
			// A failing jar is caught in the loops above, so only a failure outside them ends
			// the whole pass.
			logger.error("Errors occur during the plugin installation: "
					+ e.getMessage());
		} finally {
			// Runs on every exit from the try, including the early return when the token was not
			// granted.
			hazelcastManager.releaseToken(key);
		}
	}

	/**
	 * For each format that is not deleted but whose stored jar path no longer exists,
	 * uninstallPlugin marks it deleted and drops the cached jar; a null or empty format list
	 * returns at once.
	 */
	private void checkPluginsInSystem() {
		List<EpgFormat> formats = epgMetadataManager.getAllEpgFormatDetails();
		if ((formats == null) || (formats.size() == 0))
			return;

		for (EpgFormat format : formats) {
			File file = new File(format.getJarName());
			if (!format.isDeleted() && !file.exists()) {
				String errMsg = String.format(
						"The jar file for plugin %s does not exists: %s",
						format.getId(), format.getJarName());
				logger.error(errMsg);
				uninstallPlugin(format);
			}
		}
	}

	/**
	 * Ids follow type_format_version, so type "T", format "F" and version "1.2" look up "T_F_1.2";
	 * loadPlugin builds the same id, and the two must stay in sync.
	 */
	private boolean needLoadPlugin(String type, String formatName,
			String version, File file) {
		String id = String.format("%s_%s_%s", type, formatName, version);
		EpgFormat pluginFormat = epgMetadataManager.getEpgFormatDetailsbyId(id);
		if (pluginFormat != null) {
			long recordDate = pluginFormat.getUpdateDate().getTime();
			// An existing record is reloaded when deleted or when the jar changed after the
			// record: update date 1000 ms and jar lastModified 2000 ms gives true.
			return (pluginFormat.isDeleted() || (file.lastModified() > recordDate));
		}

		// With no record for this exact version, multiple-version mode installs it
		// unconditionally.
		if(multipleVersionsSupport)
			return true;

		List<EpgFormat> pluginsWithName = getNotDeletedFormats(type,
				formatName);
		// In single-version mode any live record for the same type and format name, whatever its
		// version, blocks installing this one.
		if (pluginsWithName.size() != 0) {
			String errMsg = String
					.format("Do not install the plugin %s since there are plugins with the same name in the system:%s",
							file.getAbsolutePath(), pluginsWithName.toString());
			logger.error(errMsg);
			return false;
		}

		return true;
	}

	/**
	 * Linear scan over all format records; returns a fresh list, empty when the metadata manager
	 * returns null.
	 */
	private List<EpgFormat> getNotDeletedFormats(String type, String name) {
		List<EpgFormat> formats = epgMetadataManager.getAllEpgFormatDetails();
		if (formats == null)
			return new ArrayList<>();
		List<EpgFormat> matchFormats = new ArrayList<>(formats.size());
		for (EpgFormat format : formats) {
			if (!format.isDeleted() && format.getType().equals(type)
					&& format.getFormatName().equals(name)) {
				matchFormats.add(format);
			}
		}

		return matchFormats;
	}
	
	/**
	 * Tries the jar as a provider first, then as a publisher, so a jar satisfying both is treated
	 * as a provider; factory exceptions are logged as warnings and count as not found, and null
	 * comes back when neither kind loads.
	 */
	private IEPGManagerPlugin findPluginInFile(File file) {
		logger.debug("Looking in " + file.getAbsolutePath()
				+ " for provider plugin");
		IEPGManagerPlugin epgPlugin = null;
		try{
			epgPlugin = PluginFactory.getProviderPlugin(file);
		}catch(Exception ex){
			logger.warn("Found a version does not support. Ignore this plugin: "+ file.getAbsolutePath(),ex);
		}
		
		if (epgPlugin != null) {
			logger.debug("Find a provider plugin in " + file.getAbsolutePath());
			return epgPlugin;
		}

		try{
			epgPlugin = PluginFactory.getPublisherPlugin(file);
		}catch(Exception ex){
			logger.warn("Found a version does not support. Ignore this plugin: "+file.getAbsolutePath(),ex);
		}
		
		if (epgPlugin != null) {
			logger.debug("Find a publisher plugin in " + file.getAbsolutePath());
		}
		return epgPlugin;
	}

	/**
	 * install the plugin if it is validated
	 * 1. see if the jar file is for provider plugin or publisher plugin
	 * 2. load the epg plugin
	 * 3. retreive all the properties for Plugin and add them into the database.
	 * 
	 * @param file
	 */
	public void installPlugin(File file) {
		logger.debug("Looking in " + file.getAbsolutePath()
				+ " for provider plugin");
		IEPGManagerProvider providerPlugin = null;
		try{
			providerPlugin = PluginFactory.getProviderPlugin(file);
		}catch(Exception ex){
			logger.warn("Found a version does not support. Ignore this plugin: "+ file.getAbsolutePath(),ex);
		}
		// loadPlugin accepts null and only logs, and returning after a provider is found means a
		// jar is never installed as both kinds.
		loadPlugin(file, providerPlugin);
		if (providerPlugin != null)
			return;

		logger.debug("Looking in " + file.getAbsolutePath()
				+ " for publisher plugin");
		IEPGManagerPublisher publisherPlugin = null;
		try{
			publisherPlugin = PluginFactory.getPublisherPlugin(file);
		}catch(Exception ex){
			logger.warn("Found a version does not support. Ignore this plugin: "+file.getAbsolutePath(),ex);
		}
		loadPlugin(file, publisherPlugin);
	}

	/**
	 * Plugins that don't implement ManagementFeature are always rejected; otherwise one shared
	 * string is enough, e.g. configured ["3.0"] and declared ["2.0","3.0"] intersect in "3.0" and
	 * pass.
	 */
	private boolean validateVersion(IEPGManagerPlugin plugin) {
		boolean isValidate = false;

		if (plugin instanceof ManagementFeature) {
			String[] versions = ((ManagementFeature) plugin)
					.getPluginFrameworkVersions();
			isValidate = !CollectionUtils.intersection(pluginFrameworkVersions,
					Arrays.asList(versions)).isEmpty();
		}

		return isValidate;
	}

	private void addPluginInfo(IEPGManagerPlugin plugin, File file) {
		// Any plugin that is not a provider is filed under the publisher type.
		String pluginType = (plugin instanceof IEPGManagerProvider) ? EPGPluginTypeEnum.Provider
				.toString() : EPGPluginTypeEnum.Publisher.toString();
		if(!pluginRepositoy.containsKey(pluginType)){
			pluginRepositoy.put(pluginType, new HashMap<String, List<AbstractMap.SimpleEntry<String,File>>>());
		}
		
		String formatName = plugin.getFormat();
		Map<String, List<AbstractMap.SimpleEntry<String,File>>> pluginsWithType = pluginRepositoy.get(pluginType);
		if(!pluginsWithType.containsKey(plugin.getFormat())){
			pluginsWithType.put(formatName, new ArrayList<AbstractMap.SimpleEntry<String,File>>());;
		}
		List<AbstractMap.SimpleEntry<String,File>>  pluginsWithFormat = pluginsWithType.get(formatName);
		
		String version = plugin.getVersion();
		if(multipleVersionsSupport){
			// Every jar is appended, so two jars declaring the same version both stay in the list.
			pluginsWithFormat.add(new AbstractMap.SimpleEntry<String, File>(version,file));
		}
		else{
			// In single-version mode this list holds at most one entry, the newest version seen so
			// far.
			if (pluginsWithFormat.size() == 0) {
				pluginsWithFormat.add(new AbstractMap.SimpleEntry<String, File>(version, file));
				return;
			}
			// find the most recently one;
			AbstractMap.SimpleEntry<String,File> pluginWithVersion = pluginsWithFormat.get(0);
			String currentNewestVersion = pluginWithVersion.getKey();
			// Example: the stored "1.2" is replaced by "1.10" because 10 > 2 in the second part;
			// an equal version keeps the jar found first.
			if(compareVersion(version, currentNewestVersion) > 0){
				pluginsWithFormat.remove(0);
				pluginsWithFormat.add(new AbstractMap.SimpleEntry<String, File>(version, file));
			}
		}
	}

	/**
	 * 
	 * @param v1
	 * @param v2
	 * @return
	 *      0 : the same
	 *      positive value : v1 > v2
	 *      negative value : v1 < v2 
	 */
	public static int compareVersion(String v1, String v2){
		v1 = v1.trim();
		v2 = v2.trim();
		
		// Only identical trimmed strings return 0 here; "1.02" and "1.2" differ as strings but
		// still compare as 0 in the loop below.
		if(v1.equals(v2))
			return 0;
		
		String[] parts1 = v1.split("\\.");
		String[] parts2 = v2.split("\\.");
		
		// Compares dot-separated parts as integers from the left, with i and j always equal; a
		// non-numeric part makes Integer.parseInt throw NumberFormatException.
		for(int i = 0, j=0; (i < parts1.length) && (j < parts2.length); i++, j++){
			int value1 = Integer.parseInt(parts1[i]);
			int value2 = Integer.parseInt(parts2[i]);
			if( value1 != value2 )
				return value1 - value2; 
		}
		
		// When all shared parts match, the longer version is newer: "1.2" against "1.2.1" gives 2
		// - 3 = -1.
		return parts1.length - parts2.length;
	}
	
	private void loadPlugin(final File file, IEPGManagerPlugin plugin) {
		if (plugin == null) {
			logger.debug("EPG plugin not found in " + file.getAbsolutePath());
			return;
		}

		// Checked again because installPlugin reloads the jar through PluginFactory instead of
		// reusing the plugin validated during the scan.
		if (!validateVersion(plugin)) {
			logger.warn(String
					.format("The version of the plug-in (%s) is not supported by framework.",
							file.getAbsolutePath()));
			return;
		}

		String type = (plugin instanceof IEPGManagerProvider) ? EPGPluginTypeEnum.Provider
				.toString() : EPGPluginTypeEnum.Publisher.toString();

		try {
			logger.debug(String.format("EPG %s plugin found in %s", type,
					file.getAbsolutePath()));

			String pluginFormat = plugin.getFormat();
			String pluginVersion = plugin.getVersion();

			String epgId = String.format("%s_%s_%s", type, pluginFormat,
					pluginVersion);
			EpgFormat epgFormat = new EpgFormat();
			epgFormat.setId(epgId);
			epgFormat.setJarName(file.getAbsolutePath());
			epgFormat.setFormatName(pluginFormat);
			epgFormat.setType(type);
			epgFormat.setVersion(pluginVersion);
			epgFormat.setInfo(getPluginInfo(plugin));
			epgFormat.setDeleted(false);
			// New records start inactive, and a reinstall of an existing id copies its stored
			// active flag below so reinstalling never toggles activation.
			epgFormat.setActive(false); // default is inactive.

			EpgFormat existingFormat = epgMetadataManager
					.getEpgFormatDetailsbyId(epgId);
			if (existingFormat != null) {
				epgFormat.setActive(existingFormat.isActive());
			}

			// A plugin returning null properties is treated as having none, so bulkCreate always
			// gets a list.
			List<PluginProperty> pluginProperties = plugin.getProperties();
			if (pluginProperties == null)
				pluginProperties = new ArrayList<>();
			
			Set<PluginPropertyEntity> pluginProps = PluginPropertyEntity
					.bulkCreate(epgFormat, pluginProperties);
			pluginPropertyManger.addPluginPropertyIfNotExists(pluginProps);

			// adding plug-in details in DB
			epgMetadataManager.createOrUpdate(epgFormat);
			applicationLogger.log(PluginLogSeverity.INFORMATION,
					PluginLogComponent.PLUGIN_FRAMEWORK,
					"Installed plug-in " + epgFormat.toString());
		} catch (Exception ex) {
			applicationLogger
					.log(PluginLogSeverity.ERROR,
							PluginLogComponent.PLUGIN_FRAMEWORK,
							String.format(
									"Error while installing EPG %s plug-in from %s",
									type, file.getAbsolutePath()));
			logger.error("exception found while initializing plugin ", ex);
		}
	}

	/**
	 * Returns null rather than throwing when the lookup fails, after recording the error in the
	 * application log; the two methods below follow the same pattern.
	 */
	public List<EpgFormat> getAllConfiguredEpgFormats() {
		logger.debug("getAllConfiguredEpgFormats() - start");
		List<EpgFormat> result = null;
		try {
			result = epgMetadataManager.getAllEpgFormatDetails();
		} catch (Exception ex) {
			logger.error("getAllConfiguredEpgFormats()", ex);
			applicationLogger.log(PluginLogSeverity.ERROR,
					PluginLogComponent.PLUGIN_FRAMEWORK,
					"Error found while retrieving EPGFormat details, error message, "
							+ ex.getMessage());
		}
		logger.debug("getAllConfiguredEpgFormats() - end");
		return result;
	}

	public List<EpgFormat> getAllProvidersEpgFormats() {
		logger.debug("getAllProvidersEpgFormats() - start");
		List<EpgFormat> result = null;
		try {
			result = epgMetadataManager.getAllProvidersEpgFormats();
		} catch (Exception ex) {
			logger.error("getAllProvidersEpgFormats()", ex);
			applicationLogger
					.log(PluginLogSeverity.ERROR,
							PluginLogComponent.PLUGIN_FRAMEWORK,
							"Error found while retrieving EPGFormat details of Providers, error message, "
									+ ex.getMessage());
		}
		logger.debug("getAllProvidersEpgFormats() - end");
		return result;
	}

	public List<EpgFormat> getAllPublishersEpgFormats() {
		logger.debug("getAllPublishersEpgFormats() - start");
		List<EpgFormat> result = null;
		try {
			result = epgMetadataManager.getAllPublishersEpgFormats();
		} catch (Exception ex) {
			logger.error("getAllPublishersEpgFormats()", ex);
			applicationLogger.log(PluginLogSeverity.ERROR,
					PluginLogComponent.PLUGIN_FRAMEWORK,
					"Error found while retrieving EPGFormat details of Receivers, error message, "
							+ ex.getMessage());
		}
		logger.debug("getAllPublishersEpgFormats() - end");
		return result;
	}

	public List<PluginProperty> getProperties(String formatId)
			throws EPGPluginException {
		EpgFormat epgFormat = null;
		List<PluginProperty> pluginProperty = null;
		try {
			pluginProperty = new ArrayList<>();
			epgFormat = epgMetadataManager.getEpgFormatDetailsbyId(formatId);
			// An unknown id is raised as a plain Exception and then rethrown by the catch below
			// wrapped in EPGPluginException.
			if (epgFormat == null)
				throw new Exception("no plug-in is registered for the given format Id" + formatId);

			// ETV formats that are not providers have no plugin properties to report and get an
			// empty list.
			if (epgFormat.isETV() && !epgFormat.isProviderType())
				return pluginProperty;

			if (epgFormat.isProviderType()) {
				IEPGManagerProvider epgProviderMgr = PluginFactory
						.getProviderPlugin(new File(epgFormat.getJarName()));
				// If the provider jar no longer yields a plugin, an empty list is returned instead
				// of an error; the publisher branch below falls through to the same empty result.
				if (epgProviderMgr == null)
					return pluginProperty;

				pluginProperty = epgProviderMgr.getProperties();
				return pluginProperty;
			}
			
			IEPGManagerPublisher epgPublisherMgr = PluginFactory
					.getPublisherPlugin(new File(epgFormat.getJarName()));
			if (epgPublisherMgr != null) {
				pluginProperty = epgPublisherMgr.getProperties();
				return pluginProperty;
			}

		} catch (Exception epgEx) {
			logger.error("getProperties(long)", epgEx);
			String formatDtls = (epgFormat == null) ? formatId : epgFormat.toString();
			applicationLogger.log(
					PluginLogSeverity.ERROR,
					PluginLogComponent.PLUGIN_FRAMEWORK,
					"Error found while retrieving plug-in properties for EPG Format "
							+ formatDtls + ", error message, " 
							+ epgEx.getMessage());

			throw new EPGPluginException(
					"Error found while retrieving plug-in properties for EPG Format ID " 
							+ formatId + ", error message, " + epgEx.getMessage(), epgEx);
		}
		return pluginProperty;
	}
	
	@Override
	public Map<String, Object> getFileNameAttribute(String formatId)
			throws EPGPluginException {
		try {
			EpgFormat epgFormat = epgMetadataManager.getEpgFormatDetailsbyId(formatId);
			if (epgFormat == null)
				throw new Exception("no plug-in is registered for the given format Id" + formatId);

			if (!epgFormat.isProviderType())
				return null;

			IEPGManagerProvider epgProviderMgr = PluginFactory
					.getProviderPlugin(new File(epgFormat.getJarName()));
			if (epgProviderMgr == null) return null;
			
			return epgProviderMgr.fileNameAttribute();

		} catch (Exception epgEx) {
			logger.error("get plugin ingestionFileNameFormat failed.", epgEx);
			return null;
		}
	}

	public static String getPluginInfo(IEPGManagerPlugin pi) {
		return getPluginAttribute(pi, PluginAttribute.INFO);
	}

	/**
	 * Null when the plugin or its attribute map is null; a non-String attribute value makes the
	 * cast throw ClassCastException.
	 */
	private static String getPluginAttribute(IEPGManagerPlugin pi, PluginAttribute attrib) {
		if (pi == null || pi.getAttributes() == null)
			return null;
		return (String) pi.getAttributes().get(attrib);
	}

	public static String getPluginETVFormat(IEPGManagerPlugin pi) {
		return getPluginAttribute(pi, PluginAttribute.ETV_FORMAT);
	}
	
	/**
	 * Only the text "false", in any case, disables the feature: "FALSE" gives false, while a
	 * missing attribute or "no" gives true; the five flag helpers below apply the same rule.
	 */
	public static boolean validateForPlugin(IEPGManagerPlugin plugin){
		return !StringUtils.equalsIgnoreCase("false", getPluginAttribute(plugin, PluginAttribute.VALIDATE));
	}
	
	
	public static boolean validationRuleForPlugin(IEPGManagerPlugin plugin){
		return !StringUtils.equalsIgnoreCase("false", getPluginAttribute(plugin, PluginAttribute.VALIDATIONRULE));
	}
	
	public static boolean nomalizationRuleForPlugin(IEPGManagerPlugin plugin){
		return !StringUtils.equalsIgnoreCase("false", getPluginAttribute(plugin, PluginAttribute.NORMALIZATIONRULE));
	}
	public static boolean mergeForPlugin(IEPGManagerPlugin plugin){
		return !StringUtils.equalsIgnoreCase("false", getPluginAttribute(plugin, PluginAttribute.MERGE));
	}
	
	public static boolean exportToStgForPlugin(IEPGManagerPlugin plugin){
		return !StringUtils.equalsIgnoreCase("false", getPluginAttribute(plugin, PluginAttribute.EXPORT_TO_STG));
	}	
	public static boolean exportToXmlForPlugin(IEPGManagerPlugin plugin){
		return !StringUtils.equalsIgnoreCase("false", getPluginAttribute(plugin, PluginAttribute.EXPORT_TO_XML));
	}


	@Override
	public List<PluginProperty> validateTaskProperties(Task task) throws EPGPluginException {
		IEPGManagerProvider epgProviderManager = PluginFactory.getProviderPlugin(task);
		List<PluginProperty> ppList = convertTaskPluginProperties(epgProviderManager.getProperties(), task);
		epgProviderManager.validateProperties(ppList);

		logger.debug("validateProviderProperties(List<PluginProperty>) - end");
		return ppList;
	}

	@Override
	@Autowired
	public void setApplicationLogger(IAlarmActivityLogManager applicationLogger) {
		this.applicationLogger = applicationLogger;
	}

	@Override
	@Autowired
	public void setEpgMetadataManager(IEPGMetadataManager epgMetadataManager) {
		this.epgMetadataManager = epgMetadataManager;
	}

	@Override
	@Autowired
	public void setPluginPropertyManger(IPluginPropertyManager pluginPropertyManger) {
		this.pluginPropertyManger = pluginPropertyManger;
	}

	@Override
	public List<PluginProperty> validateTaskPluginProperties(Task task) throws EPGPluginException {

		TaskTypeEnum taskType = task.getType();
		EpgFormat format = epgMetadataManager.getEpgFormat(task);
		// An export task without a registered format is accepted with no properties, while any
		// other task type without one is an error.
		if (taskType == TaskTypeEnum.EXPORT && format == null) {
			return Collections.emptyList();
		}
		if (format == null) {
			throw new EPGPluginException("no plug-in is registered for the given task " + task, (Throwable) null);
		}
		
		IEPGManagerPlugin plugin = null;
		File pluginJarFile = new File(format.getJarName());
		// INGEST tasks are checked against the provider plugin in the format's jar and EXPORT
		// tasks against the publisher.
		switch (taskType) {
		case INGEST:
			plugin = PluginFactory.getProviderPlugin(pluginJarFile);
			break;
		case EXPORT:
			plugin = PluginFactory.getPublisherPlugin(pluginJarFile);
			break;
		default:
			break;
		}

		List<PluginProperty> ppList = convertTaskPluginProperties(plugin.getProperties(), task);
		plugin.validateProperties(ppList);
		return ppList;
	}
	
	/**
	 * Sets the configured value on the plugin's own PluginProperty objects in place and returns
	 * the same list.
	 */
	private List<PluginProperty> convertTaskPluginProperties(List<PluginProperty> ppList, Task task) {
		Iterable<PluginPropertyValue> props = filterPluginProperties(task, task.getPluginPropertyValues());

		for (PluginProperty pluginProperty : ppList) {

			for (PluginPropertyValue ppv : props) {
				// Matches by property name, and the first matching task value wins.
				if (pluginProperty.getName().equals(ppv.getPluginProperty().getPropertyName())) {
					pluginProperty.setConfiguredValue(ppv.getValue());
					break;
				}
			}

			// Properties with no matching task value, or a match whose value is null, fall back to
			// the default value.
			if (pluginProperty.getConfiguredValue() == null) {
				logger.info(" EPG Task " + task + " has a no value for property "
						+ pluginProperty.getName() + ". use the default value :" + pluginProperty.getDefaultValue());
				pluginProperty.setConfiguredValue(pluginProperty.getDefaultValue());
			}
		}
		
		return ppList;
	}
	
	/**
	 * Keeps only task values whose property id starts with the same first two underscore-separated
	 * parts as the value EpgFormatUtil.getFrameworkFormat returns for the task's format id.
	 */
	private List<PluginPropertyValue> filterPluginProperties(Task task, List<PluginPropertyValue> props) {
		EpgFormat format = epgMetadataManager.getEpgFormat(task);
		String currentFrameworkFormat = EpgFormatUtil.getFrameworkFormat(format.getId());
		
		List<PluginPropertyValue> result = new ArrayList<>();
		for (PluginPropertyValue prop : props) {
			String id = prop.getPluginProperty().getId();
			String[] parts = id.split("_");
			// A property id "T_F_1.2_host" yields "T_F"; a format name containing an underscore is
			// split there too.
			String frameworkFormat = String.format("%s_%s", parts[0], parts[1]);
			if (frameworkFormat.equals(currentFrameworkFormat)) {
				result.add(prop);
			}
		}
		return result;
	}
	
	public static String getPluginFrameworkVersion(){
		return PLUGIN_FRAMEWORK_VERSION;
	}

	/**
	 * Compared with each plugin's declared framework versions in validateVersion, so it must be
	 * set before start.
	 */
	public void setPluginFrameworkVersions(List<String> pluginFrameworkVersions) {
		this.pluginFrameworkVersions = pluginFrameworkVersions;
	}

	@Autowired
	public void setHazelcastManager(HazelcastManager hazelcastManager) {
		this.hazelcastManager = hazelcastManager;
	}

	@Autowired
	public void setInstallationFolder(String installationFolder){
		// A blank or null path selects DEFAULT_INSTALLATION_FOLDER.
		this.installationFolder = (StringUtils.isBlank(installationFolder))? DEFAULT_INSTALLATION_FOLDER : installationFolder;
		File folder = new File(this.installationFolder);
		// Reset first so that each call clears the flag only when both checks below pass.
		hasFolderError = true;
		if(!folder.exists()){
			String errMsg = "EPG Plugin Installation folder " + this.installationFolder +" does not exist.";
			logger.error(errMsg);
			// Relies on setApplicationLogger having already run, since the error is also written
			// to the application log.
			applicationLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.PLUGIN_FRAMEWORK, errMsg);
			return;
		}
		
		if(!folder.canWrite()){
			String errMsg = "EPG Plugin Installation folder " + this.installationFolder +" is not writable.";
			logger.error("EPG Plugin Installation folder " + this.installationFolder +" is not writable.");
			applicationLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.PLUGIN_FRAMEWORK, errMsg);
			return;
		}
		
		hasFolderError = false;
	}

	public String getInstallationFolder() {
		return installationFolder;
	}

	/**
	 * Soft delete: the row stays with deleted set, active cleared and the update date set to now,
	 * so needLoadPlugin reinstalls it if its jar reappears.
	 */
	private void uninstallPlugin(EpgFormat format) {
		logger.info("Uninstall plugin " + format.getId());
		format.setUpdateDate(new Date());
		format.setActive(false);;
		format.setDeleted(true);
		format.setUpdatedBy("System");
		epgMetadataManager.updateEpgFormatById(format);
		removeJarFileAndCache(format);
	}
	
	private void removeJarFileAndCache(EpgFormat removedFormat){
	    File jarFile = new File(removedFormat.getJarName());
	    // Drops the factory's cached copy so a later load reads the jar from disk again.
	    PluginFactory.removeCachedPluginJar(jarFile);
	}

	/**
	 * Read by addPluginInfo and needLoadPlugin, so it must be set before start runs the install
	 * pass.
	 */
	public void setMultipleVersionsSupport(boolean multipleVersionsSupport) {
		this.multipleVersionsSupport = multipleVersionsSupport;
		
		if(multipleVersionsSupport){
			logger.info("Plugin mutiple versions support is enabled");
		}
		else{
			logger.info("Plugin mutiple versions support is disabled");
		}
	}
}
