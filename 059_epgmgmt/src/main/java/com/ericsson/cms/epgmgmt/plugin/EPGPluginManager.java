/*
 * Manages EPG provider and publisher plugin jars for the application. On start it scans the
 * provider and publisher folders under the installation folder while holding a cluster token,
 * keeps one version per format in pluginRepositoy, and saves each accepted jar as an EpgFormat
 * record with its plugin properties through the metadata, property and task managers. It then
 * checks stored formats against the jars on disk and disables enabled tasks whose format has no
 * repository entry. At runtime it installs zipped packages, loads plugin instances by jar path
 * through PluginFactory, and fills task property values into plugin property lists for validation.
 * The collaborators must be set through the setters before start() is called.
 */
package com.ericsson.cms.epgmgmt.plugin;

import com.ericsson.cms.epgmgmt.camel.processor.PluginAttributeUtils;
import com.ericsson.cms.epgmgmt.cluster.HazelcastManager;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyEntity;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyValue;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.log.IActivityLogger;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.service.IPluginPropertyManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.service.LifeCycle;
import com.ericsson.cms.epgmgmt.util.FileUtil;
import com.ericsson.cms.epgmgmt.utility.misc.EpgFormatUtil;
import com.ericsson.cms.epgmgmt.utility.misc.ExceptionUtility;
import com.ericsson.cms.epgmgmt.utility.misc.ZipUtils;
import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.ICustomizeEndpointProcessProviderPlugin;
import com.ericsson.epgmgr.plugin.IEPGManagerPlugin;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;
import com.ericsson.epgmgr.plugin.IEPGManagerPublisher;
import com.ericsson.epgmgr.plugin.IExportMultipleFilesAware;
import com.ericsson.epgmgr.plugin.PluginProperty;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.hazelcast.core.IMap;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

/**
 * Most runtime lookups go by the jar path stored in an EpgFormat record and ask PluginFactory for
 * a fresh instance; only the start-up scan and the task check use pluginRepositoy.
 */
public class EPGPluginManager implements IEPGPluginManager, LifeCycle {
	
	private static Logger logger = LoggerFactory.getLogger(EPGPluginManager.class);
	
	private static final String FILE_SEPARATOR = System.getProperty("file.separator");
	private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
	/**
	 * Fixed when the class loads: the product-dir system property followed by plugins and epgmgmt,
	 * e.g. a property value of /srv/cms gives /srv/cms/plugins/epgmgmt with a slash separator.
	 */
	private static final String DEFAULT_INSTALLATION_FOLDER =  System.getProperty(PRODUCT_DIR)
			+ FILE_SEPARATOR + "plugins" + FILE_SEPARATOR + "epgmgmt";
	/**
	 * Replaced through setInstallationFolder; a blank value there falls back to the default above.
	 */
	private String installationFolder = DEFAULT_INSTALLATION_FOLDER;

	private HazelcastManager hazelcastManager;
	private IPluginPropertyManager pluginPropertyManager;
	private IEPGMetadataManager epgMetadataManager;
	private IActivityLogger activityLogger;
	private ITaskManager taskManager;
	private PluginVersionValidator pluginVersionValidator;
	private PluginFactory pluginFactory;
	/**
	 * Set only after the cluster token is acquired in loadPluginsOnFileSystem; start() uses it to
	 * skip the task check when this node did not scan, since an empty repository would make every
	 * task's plugin look missing.
	 */
	private boolean pluginsScanned = false;
	
	/**
	 * Maps plugin type to format name to a (version, jar file) pair, e.g. Publisher to "etv" to
	 * ("2.0", the etv jar). Filled only by registerPluginInfo during the start-up scan; an entry
	 * is removed only when a newer version replaces it, and runtime installs and uninstalls leave
	 * it unchanged.
	 */
	private final Map<EPGPluginTypeEnum,
              Map<String, AbstractMap.SimpleEntry<String, File>>> pluginRepositoy = Maps.newConcurrentMap();
	
	/**
	 * Seeds both type maps so pluginRepositoy.get(type) finds a map for Provider and Publisher
	 * before any scan.
	 */
	public EPGPluginManager(){
		initPluginRepo();
	}

	

	private void initPluginRepo(){
		pluginRepositoy.put(EPGPluginTypeEnum.Provider,new HashMap<String, AbstractMap.SimpleEntry<String, File>>());
		pluginRepositoy.put(EPGPluginTypeEnum.Publisher,new HashMap<String, AbstractMap.SimpleEntry<String, File>>());
	}

	/**
	 * The order matters: the file-system scan fills pluginRepositoy, the database clean-up then
	 * checks stored formats, and only then are tasks checked against the repository. If the scan
	 * returns early without the cluster token, the repository stays empty and the task check is
	 * skipped.
	 */
	@Override
	public void start() {		
		logger.info("Start to Scan and load all of EPG plugins .");
		loadPluginsOnFileSystem();
		// Runs even when the scan returned early without the token, so stored formats are still
		// checked against their jar files on every node.
		cleanInvalidInstalledPlugins();
		if(pluginsScanned){
			disableInvalidTasks();
		}
		logger.info("EPG PluginManager is started.");
	}	
	
	/**
	 * No shutdown work; nothing is removed from pluginRepositoy or PluginFactory.
	 */
	@Override
	public void stop() throws Exception {

	}

	/**
	 * Disable the Tasks using the invalid Plugins.
	 */
	private void disableInvalidTasks() {
		
		// Ingest tasks are checked against Provider entries and export tasks against Publisher
		// entries, matched by the task's format name.
		List<Task> tasks = taskManager.getIngestTasks();
		
		disableTasks(EPGPluginTypeEnum.Provider, tasks);
		
		tasks =taskManager.getExportTasks();
		disableTasks(EPGPluginTypeEnum.Publisher, tasks);
	}



	private void disableTasks(EPGPluginTypeEnum type, List<Task> tasks) {
		// A null or empty task list needs no work.
		if(CollectionUtils.isEmpty(tasks)){
			return;
		}
		
		for(Task task: tasks){
			//only disable the enable task
			if(task.isEnabled() && isPluginDisable(type, task.getFormatName())){
				logger.warn("Disable the Task"+task.getTaskIdPhase()+" due to no activated Plugin available.");
				// Persists the disabled state through the task manager; this class only ever
				// disables tasks, so a later successful scan does not re-enable them.
				taskManager.activateTask(task.getId(),false);
			}
		}
	}



	/**
	 * True when the scan registered no jar for the format under this type. A jar is registered
	 * only if its version passes the validator, its stored format is not inactive and
	 * registerPluginInfo accepts it, so tasks of a format deactivated in the database are disabled
	 * too.
	 */
	private boolean isPluginDisable(EPGPluginTypeEnum type, String formatName) {
		 Map<String, AbstractMap.SimpleEntry<String, File>> plugins = pluginRepositoy.get(type);
		 
		 return plugins.get(formatName)==null;
	}



	/**
	 * Remove the non-existed plugin jar or out of date installed Plugins.
	 */
	private void cleanInvalidInstalledPlugins() {
		// Formats taken out of this local list by the iterator are the ones just uninstalled or
		// deactivated, so the ETV check below only looks at what remains; inactive formats stay in
		// the list and are not reloaded.
		List<EpgFormat> formats = epgMetadataManager.getAllEpgFormatDetails();
		if(CollectionUtils.isEmpty(formats)){
			return;
		}
		logger.info("Find " + formats.size()+ " installed Plugins in Database, check the related files and version now");
		Iterator<EpgFormat> iterator = formats.iterator();
		while(iterator.hasNext()){
			EpgFormat epgFormat = iterator.next();
			// A deleted format has its record removed, its jar passed to
			// pluginFactory.removeCachedPluginJar and its file deleted from disk.
			if(epgFormat.isDeleted()){
				logger.info("Plugin["+epgFormat.getId()+"] is mark to deleted status, clean it");
				iterator.remove();				
				unInstallPlugin(epgFormat);				
				continue;
			}
			if(epgFormat.isActive()){
				//the active plugin must still be loadable and of a supported version
				File file = new File(epgFormat.getJarName());
				IEPGManagerPlugin plugin = findPluginInFile(file);
				// Uses the one-argument version check, unlike the scan, which also passes the
				// file. Example: an active Provider format whose jar is gone makes
				// findPluginInFile return null, so the record is kept but saved inactive.
				if(plugin == null || !isSupportVerion(plugin)){
					logger.info("The installed Plugin["+epgFormat.getId()+"] is invalid ,remove it");
					iterator.remove();
					deactivateEpgFormat(epgFormat);
				}
			}
		}
		
		// Example: remaining formats Publisher "etv" inactive and Publisher "xmltv" active hold no
		// active etv publisher, so both are saved inactive, each with a new update date; provider
		// formats are not touched.
		if(noActivatedETVReceiverPlugin(formats)){
			String msg = "Disable all of Receiver Plugins since No workable ETV Receiver Plugin is installed";
			logger.warn(msg);
			appLog(msg);
			disableReceiverPlugins(formats);
		}
	}


	/**
	 * Load plugin from the file system.
	 */
	private void loadPluginsOnFileSystem() {
		// Jars are looked up under the provider and publisher subfolders, including nested
		// folders.
		String providerPluginDir	= installationFolder + File.separator + "provider";
		String publisherPluginDir	= installationFolder + File.separator + "publisher";
		
		String key =this.getClass().getName();		
		try{
			List<File> files = Lists.newArrayList();			
			files.addAll(findAllPluginFiles(publisherPluginDir));
			files.addAll(findAllPluginFiles(providerPluginDir));
			
			// The node id is resolved and handed to the factory before the token check, so nodes
			// that do not scan still get one.
			pluginFactory.setNodeId(getNodeId());
			
			// Only the node that gets this cluster token scans the file system; the others return
			// here with pluginsScanned still false, and the finally block below calls releaseToken
			// on every path, this one included.
			boolean can = hazelcastManager.acquireToken(key, 7200L);
			if(!can){
				logger.error("Failed to get the hazelcast key '{}', can't scan EPG plugin on file system.", key);
				return;
			}
			pluginsScanned = true;
			// Files sort by path name, so jars are registered in name order; for one format the
			// first jar found is kept unless a later jar counts as newer under
			// PluginVersionValidator.isNewVersion, in which case the older jar is deleted.
			Collections.sort(files);
			logger.info("Find "+files.size()+" Plugins on File System, validate and load them now.\n"
					+FileUtil.getFileNameSet(files.toArray(new File[0])));
			// Each file has its own catch, so an exception from one file does not end the scan for
			// the remaining files.
			for(File file:files){
				try{
				// Each file is loaded here for the checks and again inside installPluginFromJar.
				IEPGManagerPlugin plugin = findPluginInFile(file);
				logger.info("Checking the  Plugin [{}] on File System ",file.getAbsolutePath());				
				// The conditions short-circuit, so registerPluginInfo changes the repository, and
				// may delete an older jar, only for a supported jar whose stored format is not
				// inactive.
				if(pluginVersionValidator.isSupportVersion(plugin,file)
								&& isNotDisabledPlugin(file)
								&& registerPluginInfo(plugin,file)){
					logger.info("Plugin [{}] is valid, install it",file.getAbsolutePath());
					installPluginFromJar(file);
				}
				}catch(Exception ex){
					logger.error("Errors occur during the installation of plugin " + file.getAbsolutePath(), ex);
				}
			}
		}catch(Exception ex){
			logger.error("Errors occur during the plugin installation.", ex);
		}finally{
			hazelcastManager.releaseToken(key);
		}
	}
	
	/**
	 * Gives each host a stable cluster-wide id: the hostname is looked up in the NodeIdSet map,
	 * and an unseen host gets "Node" plus the next value of the shared NodeId counter, e.g. the
	 * first new host in a fresh cluster gets Node1 because the counter starts at zero. Any failure
	 * is logged and null is returned.
	 */
	private String getNodeId(){
		String nodeId = null;
		try{
			String hostname = InetAddress.getLocalHost().getHostName();
			
			IMap<Object,Object> idSet = hazelcastManager.getHazelcastInstance().getMap("NodeIdSet");
			
			if(idSet.containsKey(hostname)){
				nodeId = (String)idSet.get(hostname);
			}else{
				nodeId = "Node"+hazelcastManager.getHazelcastInstance().getAtomicLong("NodeId").addAndGet(1);
				idSet.put(hostname, nodeId);
			}
			
		}catch (UnknownHostException e){
			logger.error("Cannot find hostname for current App node:"+e.getMessage());
		}
		catch(Exception e){
			logger.error("Cannot create node id from hazelcast instance:"+e.getMessage());
		}
		
		logger.info("Get assigned node id : " +nodeId);
		return nodeId;
	}
	
	
	/**
	 * the Plugin should be enable
	 * @param file
	 * @return
	 */
	private boolean isNotDisabledPlugin(File file){		
		// Looks up the stored format by the jar's absolute path; a jar with no record counts as
		// enabled, otherwise the record's active flag decides.
		EpgFormat pluginFormat = epgMetadataManager.getEpgFormatByPluginFileName(file.getAbsolutePath());
		if(pluginFormat !=null){
			return pluginFormat.isActive();
		}
		
		return true;
	}
	
	

	/**
	 * Find all the plugin file under base folder.
	 * @param baseFolder
	 * @return
	 */
	private List<File> findAllPluginFiles(String baseFolder){
		// Lists every file ending in ".jar" below the folder, recursing through all subfolders; a
		// missing path or a plain file gives an empty list.
		File directory = new File(baseFolder);
		if(directory.exists() && directory.isDirectory()){
			return Lists.newArrayList(FileUtils.listFiles(directory,
					FileFilterUtils.suffixFileFilter(".jar"),
					TrueFileFilter.INSTANCE));
		}
		
		return Collections.emptyList();
	}
	
	
	
	/**
	 * Check whether no activated ETV receiver plugin exists.
	 * @param formats
	 */
	private boolean noActivatedETVReceiverPlugin(List<EpgFormat> formats) {
		// Publisher is the receiver type here; a match needs the type string to equal Publisher's
		// toString, the format name to equal "etv" ignoring case, and the record to be active. An
		// empty list gives true.
		boolean isEtvRecUnavailable = true;
		for(EpgFormat format:formats){
			boolean isReceiverPlugin = EPGPluginTypeEnum.Publisher.toString().equals(format.getType());
			if(isReceiverPlugin &&
					"etv".equalsIgnoreCase(format.getFormatName())
					&& format.isActive()){
				isEtvRecUnavailable = false;
				break;
			}
		}
		
		return isEtvRecUnavailable ;
	}

	private void disableReceiverPlugins(List<EpgFormat> formats) {
		// Every Publisher-type format in the list is saved inactive, including ones already
		// inactive.
		for(EpgFormat format:formats){
			boolean isReceiverPlugin = EPGPluginTypeEnum.Publisher.toString().equals(format.getType());
			if(isReceiverPlugin){
				deactivateEpgFormat(format);
			}
		}	
	}

	/**
	 * Disable the Plugin, do not delete it.
	 * @param format
	 */
	private void deactivateEpgFormat(EpgFormat format) {
		// The record stays in the database with its jar, marked inactive and updated by "System".
		format.setUpdateDate(new Date());
		format.setActive(false);
		format.setUpdatedBy("System");		
		epgMetadataManager.updateEpgFormatById(format);
		logger.warn("Disable the Receiver Plugin["+format.getFormatName()+"].");
		
	}

	/**
	 * find the right Plugin type from the plugin file.
	 * @param file
	 * @return
	 */
	private IEPGManagerPlugin findPluginInFile(File file) {
		logger.debug("Looking in {} for plugin", file.getAbsolutePath());
		// Returns null for a missing jar instead of throwing, so callers treat it like a jar with
		// no plugin.
		if(!file.exists()){
			String msg = String.format("The jar file [%s] for plugin  does not exists", file.getAbsoluteFile());
			logger.error(msg);
			
			return null;
		}
		
		IEPGManagerPlugin plugin = null;		
		
		// Tries the provider loader first; when it throws or yields null the publisher loader is
		// tried, and a jar that fits neither gives null.
		plugin = loadProviderPlugin(file);
		if(plugin == null){
			//a file is the publisher or provider
			plugin = fetchPublisherPlugin(file);
		}
		
		if (plugin != null) 
		{
			logger.debug("Find a EPG plugin in {}",file.getAbsolutePath());
		}
		
		return plugin;
	}
	
	
	private IEPGManagerPlugin fetchPublisherPlugin(File file){
		IEPGManagerPlugin plugin = null;
		// Any exception is logged as a warning and turned into null, so one bad jar does not stop
		// the caller.
		try{
			plugin = pluginFactory.getPublisherPlugin(file);
		}catch(Exception ex){
			logger.warn("Cannot load Publisher plugin  on : "+file.getAbsolutePath(), ex);
		}
		
		return plugin;
	}
	
	
	private IEPGManagerPlugin loadProviderPlugin(File file){
		try {
			// Exceptions are logged and give null so findPluginInFile can fall back to the
			// publisher loader.
			return pluginFactory.getProviderPlugin(file);
		} catch (Exception ex) {
			logger.warn("Cannot load the Provider plugin  on: "+file.getAbsolutePath(), ex);
			return null;
		}
	}

	/**
	 * Loads the jar and saves its format record and properties; returns null when the jar holds no
	 * plugin, its version is unsupported or saving fails. pluginRepositoy is not changed here.
	 */
	public EpgFormat installPluginFromJar(File file) {
		IEPGManagerPlugin plugin  = findPluginInFile(file);
				
		return loadPlugin(file, plugin);
	}

	public void installPluginFromPackage(File zipFile,String targetJarName,boolean isProviderPlugin) {		
		// The package goes into the provider or publisher subfolder, created when missing, so the
		// next start-up scan finds the jar there.
		File destDirectory = new File(getInstallationFolder(),isProviderPlugin ? "provider" : "publisher");
		if(!destDirectory.exists()){
			destDirectory.mkdirs();
		}
		try {
			// An IOException is rethrown as IllegalArgumentException carrying the root cause
			// message.
			ZipUtils.unzip(zipFile, destDirectory);
		} catch (IOException e) {
			String message = "Failed to extract the zip package " + zipFile.getName()+ " due to "+ ExceptionUtility.getRootExceptionSimpleMsg(e);
			throw new IllegalArgumentException(message);
		}

		File jarFile = new File(destDirectory,targetJarName);			
		// Assert.isTrue throws IllegalArgumentException when the extracted files hold no
		// targetJarName under the destination folder.
		Assert.isTrue(jarFile.exists(), "Fail to install the file on  " + jarFile.getAbsoluteFile());

		logger.debug("Unzip plugin zip file to {} finished.", destDirectory);

		//(re)install jar file.
		// return the latest Format.
		EpgFormat format  = installPluginFromJar(jarFile);	
		// The check runs after the install and covers provider packages too, so while no ETV
		// publisher is active every plugin installed from a package is saved inactive.
		boolean noValidETVPlugin=epgMetadataManager.getActivatedETVPublisherEpgFormat() == null;
		// if no ETV receiver Plugin is activated, disable the installed Plugin.
		if(format!=null && noValidETVPlugin){
			format.setActive(false);
			epgMetadataManager.updateEpgFormatById(format);
		}
	}

	/**
	 * Casts the publisher lookup; gives null when no active format or jar exists or the jar cannot
	 * be loaded.
	 */
	public IEPGManagerPublisher getEpgPublisherPlugin(String formatName) {
		return (IEPGManagerPublisher) getEpgPlugin(formatName,EPGPluginTypeEnum.Publisher);
		
	}


	public IEPGManagerPlugin getEpgPlugin(String formatName, EPGPluginTypeEnum type) {

		// Only an activated format of the given type is used; the instance comes from
		// PluginFactory, not from pluginRepositoy.
		EpgFormat epgFormat = epgMetadataManager.getActivatedEpgFormatDetailbyName(formatName, type);
		
		if(epgFormat==null){
			return null;
		}
		
		File pluginFile = new File(epgFormat.getJarName());
		if (!pluginFile.exists()) {
			logger.error("Can't find the specified Plugin jar file on {}", epgFormat.getJarName());
			return null;
		}
		logger.debug("Looking in {} for publisher plugin", pluginFile.getAbsolutePath());
		return loadPlugin( type.isPublisher(),pluginFile);
	}	


	/**
	 * Check Plugin supports the supported plugin framework.
	 */
	@Override
	public boolean isSupportVerion(IEPGManagerPlugin plugin){
		return pluginVersionValidator.isSupportVersion(plugin);
	}

	/**
	 *  Register the latest plugin version for its format, removing an older registered version.
	 * @param plugin
	 * @param file
	 * @return
	 */
	private boolean registerPluginInfo(IEPGManagerPlugin plugin,File file) {
		// Returns true when this jar became the registered one for its format. Example: with
		// "xmltv" 1.0 registered, a 2.0 jar for which isNewVersion("2.0", "1.0") holds makes the
		// 1.0 jar be passed to removeCachedPluginJar, deleted from disk and replaced by 2.0; when
		// it does not hold, 1.0 stays and false is returned.
		boolean flag = false;
		EPGPluginTypeEnum pluginType = getPluginType(plugin);		
		String formatName = plugin.getFormat();
		
		Map<String, AbstractMap.SimpleEntry<String, File>> pluginsWithType = pluginRepositoy.get(pluginType);
		String version = plugin.getVersion();
				
		AbstractMap.SimpleEntry<String, File> registeredPlugin = pluginsWithType.get(formatName);
		if(registeredPlugin !=null && PluginVersionValidator.isNewVersion(version, registeredPlugin.getKey())){
			logger.warn("Old Version " + registeredPlugin.getKey() + " : new Version - " + version);
			AbstractMap.SimpleEntry<String, File> oldVersion = pluginsWithType.get(formatName);
			logger.warn("Find a old verion Plugin {}, remove it .", oldVersion.getValue());
			
			//remove the Jar file
			pluginFactory.removeCachedPluginJar(oldVersion.getValue());
			FileUtils.deleteQuietly(oldVersion.getValue());		
			pluginsWithType.remove(formatName);
		}
		
		
		// After a replacement the key is gone, so the new jar is stored; otherwise only the first
		// jar for a format is stored.
		if(!pluginsWithType.containsKey(formatName)){
			pluginsWithType.put(formatName,new AbstractMap.SimpleEntry<String, File>(version, file));
			flag = true;
		}
		
		return flag;
	}



	/**
	 * Anything that is not an IEPGManagerProvider counts as a Publisher.
	 */
	private EPGPluginTypeEnum getPluginType(IEPGManagerPlugin plugin) {
		return (plugin instanceof IEPGManagerProvider) 
				? EPGPluginTypeEnum.Provider
						: EPGPluginTypeEnum.Publisher;
	}

	/**
	 * Saves a plugin as an EpgFormat record. A null plugin or an unsupported version gives null;
	 * an exception while saving is written to the activity log and also gives null.
	 */
	private EpgFormat loadPlugin(File file, IEPGManagerPlugin plugin) {
		EpgFormat epgFormat = null;

		if (plugin == null)  {
			logger.debug("Cannot load EPG plugin one file {}", file.getAbsolutePath());
			return epgFormat;
		}
		
		if(!pluginVersionValidator.isSupportVersion(plugin)){
			String warningMsg = String.format("The version of the plug-in (%s) is not supported by framework.",getPluginInfo(file, plugin));
			logger.warn(warningMsg);
			appLog(warningMsg);
			return epgFormat;
		}
		
		EPGPluginTypeEnum pluginType = getPluginType(plugin);
		
		try{
			logger.debug("EPG {} plugin found in {}", pluginType, file.getAbsolutePath());

			String pluginFormat = plugin.getFormat();
			String pluginVersion = plugin.getVersion();
			// The id joins type, format and version with underscores, e.g. a Provider plugin for
			// xmltv at 1.2 gives Provider_xmltv_1.2 when the type prints as its name, so each
			// version has its own record.
			String epgId = String.format("%s_%s_%s", pluginType, pluginFormat, pluginVersion);				
			
			epgFormat = new EpgFormat();
			
			epgFormat.setId(epgId);	
			epgFormat.setJarName(file.getAbsolutePath());
			epgFormat.setFormatName(pluginFormat);	
			epgFormat.setType(pluginType.toString());
			epgFormat.setVersion(pluginVersion);	
			epgFormat.setInfo(PluginAttributeUtils.getPluginInfo(plugin));
			epgFormat.setDeleted(false);
			
			// New or previously deleted records start active; an existing non-deleted record keeps
			// its active flag, so reinstalling a deactivated plugin leaves it inactive.
			epgFormat.setActive(true);
			EpgFormat existingFormat = epgMetadataManager.getEpgFormatDetailbyId(epgId);
			if(existingFormat !=null && !existingFormat.isDeleted()){
				epgFormat.setActive(existingFormat.isActive());				
			}			
			
			List<PluginProperty> pluginProperties = plugin.getProperties();
			// A plugin returning null properties is treated as having none.
			if(pluginProperties==null){
				pluginProperties= new ArrayList<PluginProperty>();
			}
			Set<PluginPropertyEntity> pluginProps = bulkCreate(epgFormat,pluginProperties);
			
			// Only property definitions not yet stored are added; tasks of this format then
			// receive default values for properties they lack.
			pluginPropertyManager.addPluginPropertyIfNotExists(pluginProps);	
			updatePluginPropertiesForTasks(pluginType.isProvider(),epgFormat,pluginProps);
			
			logger.debug("Install plugin {} with active status: {}", epgId, epgFormat.isActive());
			// The format record itself is written last, after the properties and task updates.
			epgMetadataManager.createOrUpdate(epgFormat);			
			
		}catch(Exception ex){
			activityLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.PLUGIN_FRAMEWORK,
					String.format("Error while installing EPG %s plug-in from %s", pluginType,
							file.getAbsolutePath()));
			logger.error("exception found while initializing plugin ", ex);
			epgFormat = null;
		}
		
		return epgFormat;
	}


	

	/**
	 * Writes a warning-level entry for the plugin framework component.
	 */
	private void appLog(String warningMsg) {
		 activityLogger.log(PluginLogSeverity.WARNING,
				 					PluginLogComponent.PLUGIN_FRAMEWORK,
									warningMsg);
		
	}

	/**
	 * Gives e.g. "[xmltv:1.2] " followed by the jar's absolute path.
	 */
	private String getPluginInfo(File file, IEPGManagerPlugin plugin) {
		return "[" + plugin.getFormat() +":"
				+ plugin.getVersion()+"] "+file.getAbsolutePath();
	}	

	/****
	 *  Update the related Task when a Plugin was installed.
	 * @param isProvider
	 * @param epgFormat
	 * @param ppes 
	 */
	private void updatePluginPropertiesForTasks(boolean isProvider,EpgFormat epgFormat, Set<PluginPropertyEntity> ppes) {
		// Tasks are picked by type, ingest for providers and export for publishers, and then by
		// matching format name.
		List<Task> tasks = isProvider ? taskManager.getIngestTasks() : taskManager.getExportTasks();
		for(Task task : tasks){
			if(task.getFormatName().equals(epgFormat.getFormatName()) == false){
				continue;
			}
			
			
			boolean changed = false;
			List<PluginPropertyValue> ppvs = task.getPluginPropertyValues();
			// Example: a plugin declaring properties A and B, for a task that already holds a
			// value for A, adds one new value for B set to B's default and saves the task once; a
			// task missing nothing is not saved.
			for(PluginPropertyEntity ppe : ppes){
				if(!hasProperty(ppvs, ppe.getId())){
					PluginPropertyValue ppv = new PluginPropertyValue();
					ppv.setTask(task);
					ppv.setPluginProperty(ppe);
					ppv.setValue(ppe.getPropertyDefaultValue());
					ppvs.add(ppv);
					changed = true;
				}
			}
			if(changed){
				task.setPluginPropertyValues(ppvs);
				taskManager.updateTask(task);
			}
		}		
	}
	
	/**
	 * Compares by property entity id, not by name.
	 */
	private boolean hasProperty(List<PluginPropertyValue> ppvs, String property) {
		for(PluginPropertyValue ppv : ppvs){
			if(ppv.getPluginProperty().getId().equals(property)){
				return true;
			}
		}
		
		return false;
	}

	private Set<PluginPropertyEntity> bulkCreate(
			EpgFormat epgFormat, List<PluginProperty> pluginProperties) {
		// The LinkedHashSet keeps the plugin's declaration order and drops entities that
		// PluginPropertyEntity equality treats as duplicates.
		Set<PluginPropertyEntity> pluginPropertyEntities = new LinkedHashSet<PluginPropertyEntity>(pluginProperties.size());		
		for (PluginProperty pluginProperty : pluginProperties) 
		{			
			
			pluginPropertyEntities.add(new PluginPropertyEntity(epgFormat, pluginProperty));
		}

		return pluginPropertyEntities;
	}
	
	public List<EpgFormat> getAllConfiguredEpgFormats() {
		logger.debug("getAllConfiguredEpgFormats() - start");

		// Returns null, not an empty list, when the lookup throws; the error goes to the log and
		// the activity log.
		List<EpgFormat> result = null;
		try{
			result = epgMetadataManager.getAllEpgFormatDetails();
		}catch(Exception ex){
			logger.error("getAllConfiguredEpgFormats()", ex);
			
			activityLogger.log(PluginLogSeverity.ERROR, 
					PluginLogComponent.PLUGIN_FRAMEWORK,
					"Error found while retrieving EPGFormat details, error message, " + ex.getMessage());			
		}

		logger.debug("getAllConfiguredEpgFormats() - end");
		return result;
	}
	
	public List<EpgFormat> getAllProvidersEpgFormats() {		

		// Starts empty so a failing lookup returns an empty list after logging.
		List<EpgFormat> result = Lists.newArrayList();
		
		try{			
			result.addAll(epgMetadataManager.getAllProvidersEpgFormats());			
		}catch(Exception ex){
			logger.error("getAllProvidersEpgFormats()", ex);		
			activityLogger.log(PluginLogSeverity.ERROR, 
					PluginLogComponent.PLUGIN_FRAMEWORK,
					"Error found while retrieving EPGFormat details of Providers, error message, " + ex.getMessage());
		}
		
		return result;
	}
	
	public List<EpgFormat> getAllPublishersEpgFormats() {		
		// As for providers, a failing lookup returns an empty list.
		List<EpgFormat> result = Lists.newArrayList();

		try{			
			result.addAll(epgMetadataManager.getAllPublishersEpgFormats());			
		}catch(Exception ex){
			logger.error("getAllPublishersEpgFormats()", ex);		
			activityLogger.log(PluginLogSeverity.ERROR, 
					PluginLogComponent.PLUGIN_FRAMEWORK,
					"Error found while retrieving EPGFormat details of Receivers due to["+ex.getMessage()+"]");		
		}	
		
		return result;
	}

	public List<PluginProperty> getProperties(String formatId) {

		EpgFormat epgFormat = null;
		List<PluginProperty> pluginProperty = new ArrayList<PluginProperty>();
		
		try	{

			// A missing record makes Assert.notNull throw, which the catch below turns into
			// EPGPluginException like any other failure.
			epgFormat = epgMetadataManager.getEpgFormatDetailbyId(formatId);
			Assert.notNull(epgFormat, "no plug-in is registered for the given format Id:"+formatId);
			File jarFile = new File(epgFormat.getJarName());
			// Formats that are not provider type are loaded as publishers. A jar that cannot be
			// loaded leaves the empty list; otherwise the plugin's own list is returned as is.
			IEPGManagerPlugin loadedPlugin = loadPlugin(!epgFormat.isProviderType(),  jarFile);
			if(loadedPlugin != null)
			{
				pluginProperty = loadedPlugin.getProperties();
			}
		}catch(Exception epgEx){

			logger.error("getProperties(long)", epgEx);
			String formatDtls = epgFormat==null ? formatId : epgFormat.toString();
			String errorMessage = "Error found while retrieving plug-in properties for EPG Format ID "+formatDtls
					+", error message, " + epgEx.getMessage();
			activityLogger.log(PluginLogSeverity.ERROR, 
					PluginLogComponent.PLUGIN_FRAMEWORK, errorMessage);

			throw new EPGPluginException(errorMessage, epgEx);
		}
		return pluginProperty;
	}	

	public Map<String, Object> getProviderFileNameAttributes(String formatName) {
		Map<String, Object> attributes = Maps.newHashMap();
		
		// An empty map is returned when no activated provider format exists for the name; factory
		// exceptions are not caught here.
		EpgFormat epgFormat = epgMetadataManager.getActivatedEpgFormatDetailbyName(formatName, EPGPluginTypeEnum.Provider);
		if(epgFormat==null){
			return attributes;
		}
		
		IEPGManagerProvider provider =pluginFactory.getProviderPlugin(new File(epgFormat.getJarName()));
		
		
		if(provider != null){
			// The provider's map replaces the empty one.
			attributes = provider.fileNameAttribute();
		}		

		return attributes;
	}

	/**
	 * check the plugin is ICustomizeEndpointProcessProviderPlugin or not.
	 * @param plugin
	 * @return
	 */
	public static boolean noEndpointModeForPlugin(IEPGManagerPlugin plugin){
		return plugin instanceof ICustomizeEndpointProcessProviderPlugin;
	}

	public List<PluginProperty> validateTaskProperties(Task task) {
		// Always treats the task's plugin as a provider; stored values are merged into the
		// plugin's property list, and exceptions from validateProperties reach the caller.
		IEPGManagerProvider epgProviderManager = getProviderPlugin(task);		
		
		List<PluginProperty> ppList = convertTaskPluginProperties(epgProviderManager.getProperties(),task);
		epgProviderManager.validateProperties(ppList);	
		logger.debug("validateProviderProperties(List<PluginProperty>) - end");

		return ppList;
	}

	public IEPGManagerProvider getProviderPlugin(Task task) {
		// The jar path comes from the format the metadata manager resolves for the task.
		EpgFormat format = epgMetadataManager.getEpgFormat(task);		
		return pluginFactory.getProviderPlugin(new File(format.getJarName()));
	}

	@Autowired
	public void setApplicationLogger(IActivityLogger applicationLogger) {
		this.activityLogger = applicationLogger;		
	}

	@Autowired
	public void setEpgMetadataManager(IEPGMetadataManager epgMetadataManager) {
		this.epgMetadataManager = epgMetadataManager;
	}

	@Autowired
	public void setPluginPropertyManger(IPluginPropertyManager pluginPropertyManager) {
		this.pluginPropertyManager = pluginPropertyManager;
	}
	
	@Autowired
	public void setPluginVersionValidator(PluginVersionValidator pluginVersionValidator) {
		this.pluginVersionValidator = pluginVersionValidator;
	}	
	
	public List<PluginProperty> validateTaskPluginProperties(Task task) {
		// Unlike validateTaskProperties, the loader follows the task type: export tasks load a
		// publisher, others a provider. An export task with no format gives an empty list with
		// nothing validated.
		TaskTypeEnum taskType = task.getType();
		
		EpgFormat format = epgMetadataManager.getEpgFormat(task);
		if(taskType==TaskTypeEnum.EXPORT && format ==null){
			return Collections.emptyList();
		}
		File pluginJarFile = new File(format.getJarName());
		
		IEPGManagerPlugin plugin = loadPlugin(TaskTypeEnum.isExport(taskType), pluginJarFile);		
		
		List<PluginProperty> ppList = convertTaskPluginProperties(plugin.getProperties(),task);
		if(ppList!=null){
			plugin.validateProperties(ppList);
		}
		
		return ppList;
	}

	/**
	 * Picks the factory loader by the flag; any exception is logged as a warning and gives null.
	 */
	private IEPGManagerPlugin loadPlugin(Boolean isPublisher,
			File pluginJarFile) {
		IEPGManagerPlugin plugin =null;
		try{
			plugin = isPublisher
					? pluginFactory.getPublisherPlugin(pluginJarFile)
					: pluginFactory.getProviderPlugin(pluginJarFile);
		}catch(Exception ex){
			String msg="Cannot load this Plugin{"+pluginJarFile.getAbsolutePath()+" }, it might unsupported version, skip the installation. ";
			logger.warn(msg,ex);
		}
		
		return plugin;
	}	
	
	
	/**
	 * Returns null when the settings are acceptable and an error message otherwise. Ingest tasks
	 * always pass, and so does a publisher that does not implement IExportMultipleFilesAware or
	 * cannot be found.
	 */
	public String validateNoMultipleFilesToRestApi(Task task,List<PluginProperty> ppList){
		String errorMsg = null;
		if(TaskTypeEnum.isIngest(task.getType())){
			return errorMsg;
		}
		
		IEPGManagerPublisher plugin = getEpgPublisherPlugin(task.getFormatName());
		
		if(plugin instanceof IExportMultipleFilesAware){
			// Example: an export task whose endpoint type is an API receiver and whose property
			// values make the plugin report multiple files gets the error; either condition alone
			// passes.
			boolean isToMultipleFiles = ((IExportMultipleFilesAware) plugin).isExportedToMultipleFiles(ppList);
			boolean isRestApiReceiver=EndpointSchemaEnum.isApiReceiver(task.getEndpoint().getEndpointType());
			if(isRestApiReceiver && isToMultipleFiles ){
				errorMsg = "Can not deliver the export data in multiple files to Rest API. Please change the plugin property or choose another deliver way.";
			}
				
			
		}	
		return errorMsg;
	}

	/**
	 * put the value to PluginProperty.
	 * @param ppList
	 * @param task
	 * @return
	 */
	private List<PluginProperty> convertTaskPluginProperties(List<PluginProperty> ppList, Task task) {
		
		//only use the property values belonging to the framework format of the task's plugin.
		Iterable<PluginPropertyValue> props = filterPluginProperties(task,task.getPluginPropertyValues());
		// Fills each plugin property from the task: the first stored value with the same property
		// name is used, and a property still without a value takes its default. Example: plugin
		// properties host and port with a stored host value "h1" end as host "h1" and port at its
		// default. The given list is changed and returned.
		for(PluginProperty pluginProperty : ppList){
			for(PluginPropertyValue ppv : props){
				if(pluginProperty.getName().equals(ppv.getPluginProperty().getPropertyName())){
					pluginProperty.setConfiguredValue(ppv.getValue());
					break;
				}
			}
			
			if(pluginProperty.getConfiguredValue() == null){
				logger.info(" EPG Task {} has a no value for property {}. use the default value :{}",
						task, pluginProperty.getName(),
						pluginProperty.getDefaultValue());
				pluginProperty.setConfiguredValue(pluginProperty.getDefaultValue());
			}
		}	
		
		return ppList;
	}



	private List<PluginPropertyValue> filterPluginProperties(Task task,
			List<PluginPropertyValue> props) {
		
		// Keeps only stored values whose property id gives the same
		// EpgFormatUtil.getFrameworkFormat result as the task's format id; values from other
		// formats are ignored.
		EpgFormat format = epgMetadataManager.getEpgFormat(task);
		String currentFrameworkFormat = EpgFormatUtil.getFrameworkFormat(format.getId());
		
		List<PluginPropertyValue> result  = new ArrayList<PluginPropertyValue> ();
		for(PluginPropertyValue prop : props){
			String id = prop.getPluginProperty().getId();
			String frameworkFormat = EpgFormatUtil.getFrameworkFormat(id);	
			if(frameworkFormat.equals(currentFrameworkFormat)){
				result.add(prop);
			}			
		}
		
		return result;
	}

	public String getInstallationFolder() {
		return this.installationFolder;
	}	
	
	public void unInstallPlugin(EpgFormat format) {		
		logger.info("Uninstall plugin {}", format.getId());		
		// The record is removed first, then the jar is passed to removeCachedPluginJar and deleted
		// if present; the result of delete is not checked and pluginRepositoy is not changed.
		epgMetadataManager.removeById(format.getId());		
		File jarFile = new File(format.getJarName());
		pluginFactory.removeCachedPluginJar(jarFile);
		if(jarFile.exists()){
			jarFile.delete();
		}
	}

	@Autowired
	public void setHazelcastManager(HazelcastManager hazelcastManager) {
		this.hazelcastManager = hazelcastManager;
	}

	public void setInstallationFolder(String installationFolder) {
		// A blank value falls back to the default folder. The checks only log, so a missing or
		// unwritable folder is still kept; a missing folder also fails canWrite, so its message is
		// the not-writable one. The activity logger must already be set when a check fails.
		this.installationFolder =StringUtils.isBlank(installationFolder) ? DEFAULT_INSTALLATION_FOLDER : installationFolder;
		
		File folder = new File(this.installationFolder);
		String errMsg = null;
		if(!folder.exists()){
			errMsg = "EPG Plugin Installation folder "+this.installationFolder+" does not exist.";
		}
		
		if(!folder.canWrite()){
			errMsg = "EPG Plugin Installation folder "+this.installationFolder+" is not writable.";
		}
		
		if(errMsg!=null){
			logger.error(errMsg);
			activityLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.PLUGIN_FRAMEWORK, errMsg);
			return;
		}
	}	
	

	@Autowired
	public void setPluginFactory(PluginFactory pluginFactory) {
		this.pluginFactory = pluginFactory;
	}

	@Autowired
	public void setTaskManager(ITaskManager taskManager) {
		this.taskManager = taskManager;
	}	
}
