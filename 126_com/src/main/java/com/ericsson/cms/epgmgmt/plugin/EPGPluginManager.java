/*
 * Finds provider and publisher plugin jars under a repository directory, records each plugin's
 * format and properties in the EPG metadata store, and hands conversion work to the loaded plugins
 * by format id. start() collects every .jar path, builds one URLClassLoader over them and runs
 * init(), which instantiates plugins through ServiceLoader and fills two static maps keyed by the
 * database id of each plugin's EpgFormat row. execute, getProperties, saveProperties,
 * getPluginInfo and the two Camel entry points look plugins up in those maps, so they only find
 * plugins between start() and stop(). Stored configured values are overlaid onto a plugin's
 * properties before every call, and validated values are written back by saveProperties.
 */
package com.ericsson.cms.epgmgmt.plugin;

import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyEntity;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.exception.PluginFrameworkException;
import com.ericsson.cms.epgmgmt.service.IAlarmActivityLogManager;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.service.IProviderManager;
import com.ericsson.cms.epgmgmt.service.IPublisherManager;
import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;
import com.ericsson.epgmgr.plugin.IEPGManagerPublisher;
import com.ericsson.epgmgr.plugin.PluginProperty;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import javax.ejb.EJB;
import javax.ejb.Local;

import org.apache.camel.Exchange;
import org.apache.camel.component.file.remote.RemoteFile;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jboss.ejb3.annotation.Service;

/**
 * This class is responsible for the interaction between
 * Provider and Publisher plugin, and epgManager core logic.
 *
 */
@Service(objectName = "EpgManager:service=com.ericsson.cms.epgmgmt.plugin.EPGPluginManager")
@Local(IEPGPluginManager.class)
public class EPGPluginManager implements IEPGPluginManager, PluginMBean {
	private final static Log logger = LogFactory.getLog(EPGPluginManager.class);

	@EJB
	private IEPGMetadataManager epgMetadataManager;

	@EJB
	private IProviderManager providerManager;

	@EJB
	private IPublisherManager publisherManager;

	/**
	 * Receives the severity- and component-tagged activity entries that this class writes
	 * alongside the commons-logging output.
	 */
	@EJB
	private IAlarmActivityLogManager applicationLogger;

	/**
	 * Created in start() over pluginClassLoader and iterated once by init(); ServiceLoader
	 * instantiates plugin classes only while it is iterated.
	 */
	private ServiceLoader<IEPGManagerProvider> providersLoader;

	private ServiceLoader<IEPGManagerPublisher> publishersLoader;

	/**
	 * Class loader over all discovered jars, with the start-time context class loader as parent;
	 * closed and cleared by stop().
	 */
	private URLClassLoader pluginClassLoader;

	/**
	 * Static, so every instance shares it: maps the id of a plugin's EpgFormat row to the provider
	 * instance. It is replaced with a new map in start() and set to null in stop().
	 */
	private static HashMap<Long, IEPGManagerProvider> providersLoaded;

	/**
	 * Same life cycle as providersLoaded, holding publisher instances keyed by EpgFormat id.
	 */
	private static HashMap<Long, IEPGManagerPublisher> publishersLoaded;

	/**
	 * Absolute paths of the .jar files found under the repository, filled by loadAvailableJars and
	 * turned into class loader URLs in start().
	 */
	private ArrayList<String> availableJars = new ArrayList<String>();

	private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";

	/**
	 * Built once when the class loads; with the product dir property set to /opt/cms on a Unix
	 * host this gives /opt/cms/plugins/epgmgmt. If the property is unset, string concatenation
	 * turns the null into the text "null".
	 */
	private static String repository = System.getProperty(PRODUCT_DIR) + System.getProperty("file.separator")
			+ "plugins" + System.getProperty("file.separator") + "epgmgmt";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ericsson.cms.epgmgmt.plugin.PluginMBean#start()
	 */
	@Override
	public void start() throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("start() - start");
		}

		// Fresh maps replace any from an earlier start, so init() registers plugins into empty
		// maps.
		providersLoaded = new HashMap<Long, IEPGManagerProvider>();
		publishersLoaded = new HashMap<Long, IEPGManagerPublisher>();

		// A missing repository is not a directory and its name does not end in .jar, so nothing is
		// collected and the class loader below gets no URLs.
		loadAvailableJars(new File(repository));

		URL[] urls = new URL[availableJars.size()];
		int count = 0;
		for (String jarFile : availableJars) {
			// Each path becomes a file URL, for example /opt/cms/plugins/epgmgmt/x.jar becomes
			// file:/opt/cms/plugins/epgmgmt/x.jar.
			urls[count++] = new File(jarFile).toURI().toURL();
		}

		// Parent-first delegation makes the plugin interfaces resolve through the server's loader,
		// so instances loaded from the jars can be assigned to IEPGManagerProvider and
		// IEPGManagerPublisher.
		URLClassLoader urlCl = new URLClassLoader(urls, Thread.currentThread().getContextClassLoader());
		pluginClassLoader = urlCl;

		// ServiceLoader reads the service registration files visible through urlCl, including
		// those of its parent; no plugin class is instantiated until init() iterates.
		providersLoader = ServiceLoader.load(IEPGManagerProvider.class, urlCl);
		publishersLoader = ServiceLoader.load(IEPGManagerPublisher.class, urlCl);

		init();

		if (logger.isDebugEnabled()) {
			logger.debug("start() - end");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ericsson.cms.epgmgmt.plugin.PluginMBean#stop()
	 */
	@Override
	public void stop() {
		if (logger.isDebugEnabled()) {
			logger.debug("stop() - start");
		}

		try {
			// If start() never ran, the maps are null and synchronizing on them throws
			// NullPointerException, which the catch below logs and ignores.
			synchronized (providersLoaded) {
				providersLoaded.clear();
			}
			synchronized (publishersLoaded) {
				publishersLoaded.clear();
			}
			if (pluginClassLoader != null) {
				// Closing the loader releases the jar files it opened; plugin instances are
				// dropped from the maps before this.
				pluginClassLoader.close();
				pluginClassLoader = null;
			}
		} catch (Exception ex) {
			logger.warn("stop() - exception ignored", ex);
		} finally {
			// The maps are nulled even if clearing fails, so a stopped service never serves stale
			// plugins. After this, lookups fail until start() runs again; execute, getProperties,
			// saveProperties, getPluginInfo and executePluginForPublisher check for null first.
			providersLoaded = null;
			publishersLoaded = null;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("stop() - end");
		}
	}

	/**
	 * This Function is used to register and load available plugins. All the
	 * available plugins and their details are sync with epgMgr plugin table.
	 */
	private synchronized void init() {
		applicationLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.PLUGIN_FRAMEWORK,
				"Begin - Plug-in Discovery");

		try {
			Iterator<IEPGManagerProvider> providers = providersLoader.iterator();

			// A ServiceConfigurationError thrown by next() skips only that plugin. One thrown by
			// hasNext() still reaches the outer handler and ends discovery.
			providerloader: while (providers.hasNext()) {
				IEPGManagerProvider provider;
				try {
					provider = providers.next();
				} catch (ServiceConfigurationError sce) {
					logger.error("exception found while loading provider ", sce);
					continue providerloader;
				}

				try {
					// Every plugin gets its own EPGPluginLogger and a fixed en_US locale before
					// its format or properties are read.
					provider.setLogger(new EPGPluginLogger());
					provider.setLocale(new Locale("en", "US"));

					applicationLogger.log(
							PluginLogSeverity.INFORMATION,
							PluginLogComponent.PLUGIN_FRAMEWORK,
							"Found Proivder for  " + provider.getFormat() + "," + provider.getClass());

					// Throws when the plugin's jar cannot be resolved or its format name is null
					// or empty; the catch below then skips only this plugin.
					EpgFormat epgFormat = crateEPGFormat(provider.getClass(), EPGPluginTypeEnum.Provider,
							provider.getFormat());

					List<PluginProperty> pluginProperties = provider.getProperties();

					// A plugin that reports no properties is treated as having an empty list, so
					// the property sync in createOrUpdateEpgFormat can iterate it.
					if (pluginProperties == null) {
						pluginProperties = new ArrayList<PluginProperty>();
					}

					// The returned id comes from the stored row, so a plugin found again on a
					// later start gets the same key as before.
					long epgFormatId = createOrUpdateEpgFormat(epgFormat, pluginProperties);

					// Two plugins that resolve to the same row share an id, and put keeps only the
					// later one.
					providersLoaded.put(epgFormatId, provider);

					applicationLogger.log(
							PluginLogSeverity.INFORMATION,
							PluginLogComponent.PLUGIN_FRAMEWORK,
							"Provider plug-in discovered, class: " + provider.getClass().getName() + ", jar: "
									+ findPathJar(provider.getClass()));

				} catch (Exception ex) {
					// Any failure while configuring or registering this provider is logged and
					// discovery moves on to the next one.
					applicationLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.PLUGIN_FRAMEWORK,
							"Error found while conifguring plug-in for " + provider.getClass());
					logger.error("exception found while initializing provider ", ex);
					continue providerloader;
				}

			}

			// A ServiceConfigurationError from hasNext() in the provider loop jumps past this
			// point, so the publisher loop is then skipped as well.
			applicationLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.PLUGIN_FRAMEWORK,
					"Providers discovered : " + providersLoaded.size());

			logger.debug("Providers Loaded " + providersLoaded.size());

			// The publisher loop follows the same rules as the provider loop: a failing next() or
			// a failing registration skips only that publisher.
			Iterator<IEPGManagerPublisher> publishers = publishersLoader.iterator();

			publisherloader: while (publishers.hasNext()) {
				IEPGManagerPublisher publisher;
				try {
					publisher = publishers.next();
				} catch (ServiceConfigurationError sce) {
					logger.error("exception found while loading publisher ", sce);
					continue publisherloader;
				}
				try {
					publisher.setLogger(new EPGPluginLogger());
					publisher.setLocale(new Locale("en", "US"));

					EpgFormat epgFormat = crateEPGFormat(publisher.getClass(), EPGPluginTypeEnum.Publisher,
							publisher.getFormat());

					List<PluginProperty> pluginProperties = publisher.getProperties();

					if (pluginProperties == null) {
						pluginProperties = new ArrayList<PluginProperty>();
					}

					long epgFormatId = createOrUpdateEpgFormat(epgFormat, pluginProperties);

					// Keyed by the same kind of EpgFormat id as providers; execute and the lookup
					// methods check the provider map first.
					publishersLoaded.put(epgFormatId, publisher);

					applicationLogger.log(
							PluginLogSeverity.INFORMATION,
							PluginLogComponent.PLUGIN_FRAMEWORK,
							"Publisher plug-in discovered, class: " + publisher.getClass().getName() + ", jar: "
									+ findPathJar(publisher.getClass()));
				} catch (Exception ex) {
					applicationLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.PLUGIN_FRAMEWORK,
							"Error found while conifguring plug-in for " + publisher.getClass());
					logger.error("exception found while initializing publisher ", ex);

					continue publisherloader;
				}
			}

			logger.debug("Publishers Loaded " + publishersLoaded.size());

			applicationLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.PLUGIN_FRAMEWORK,
					"Publishers discovered : " + publishersLoaded.size());

		} catch (ServiceConfigurationError serviceError) {
			applicationLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.PLUGIN_FRAMEWORK,
					"Error found while discovering plug-ins, error message " + serviceError.getMessage());
			logger.error("init() - ", serviceError);
		} catch (EPGPluginException epEx) {
			applicationLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.PLUGIN_FRAMEWORK,
					"Error found while discovering plug-ins, error message " + epEx.getMessage());
			logger.error("init() - ", epEx);
		}
	}

	/**
	 * This function create EPGFormatEntity bean from plugin specified in
	 * arguments.
	 * 
	 * @param context
	 *            , plugin class
	 * @param type
	 *            , plugin type
	 * @param formatName
	 *            , plugin format
	 * @return EPGFormatEntity
	 * @throws EPGPluginException
	 */
	private EpgFormat crateEPGFormat(Class<?> context, EPGPluginTypeEnum type, String formatName)
			throws EPGPluginException {
		if (logger.isDebugEnabled()) {
			logger.debug("crateEPGFormat(Class<?>, EPGPluginTypeEnum, String) - start");
		}

		EpgFormat epgFormat = new EpgFormat();

		// The jar path recorded here, together with format name and type, is the key that
		// createOrUpdateEpgFormat uses to find an existing row.
		String jarName = findPathJar(context);

		if (jarName == null) {
			throw new EPGPluginException("unable to find jar for " + context.getName());
		}

		// The format name must be non-null and non-empty; type is stored as the enum's string
		// form.
		if (formatName != null && !"".equals(formatName)) {
			epgFormat.setJarName(jarName);
			epgFormat.setType(type.toString());
			epgFormat.setFormatName(formatName);

		} else {
			throw new EPGPluginException("Adapter returning invalid format name");
		}

		if (logger.isDebugEnabled()) {
			logger.debug("crateEPGFormat(Class<?>, EPGPluginTypeEnum, String) - end");
		}
		return epgFormat;
	}

	/**
	 * This function create Or Update EPGFormatEntity within database and
	 * returns, plugin identifier.
	 * 
	 * @param epgFormat
	 * @param properties
	 * @return long, plugin Id
	 * @throws EPGPluginException
	 */
	private synchronized long createOrUpdateEpgFormat(EpgFormat epgFormat, List<PluginProperty> properties)
			throws EPGPluginException {
		if (logger.isDebugEnabled()) {
			logger.debug("createOrUpdateEpgFormat(EpgFormat, List<PluginProperty>) - start");
		}

		// Only returned as -1 if never reassigned; every path either reads the stored id or
		// throws.
		long id = -1;

		try {
			boolean anyPropertiesRemoved = false;
			// Looks up a row with the same format name, type and jar; null means this plugin was
			// never registered.
			EpgFormat existing = epgMetadataManager.getEpgFormatDetailsbyNameTypeJar(epgFormat.getFormatName(),
					epgFormat.getType().toString(), epgFormat.getJarName());

			if (existing != null) {

				applicationLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.PLUGIN_FRAMEWORK,
						epgFormat.getFormatName() + " " + epgFormat.getType().toString() + " is already registered.");
				// The lookup already includes the jar name, so this compares it again ignoring
				// case; on a mismatch a new row is created for the plugin rather than updating the
				// found one.
				if (existing.getJarName().equalsIgnoreCase(epgFormat.getJarName())) {

					// FormatName, type and JarName already available in DB.
					// Checking Plug-in properties

					List<PluginPropertyEntity> existingPluginProperties = existing.getPluginProperties();
					if (existingPluginProperties == null) {

						applicationLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.PLUGIN_FRAMEWORK,
								"New properties found for " + epgFormat.getFormatName());

						existing.setPluginProperties(populatePluginPropertyEntityList(existing, properties));

					} else {

						// Plug-in Properties are already available

						int countPropAdded = 0;
						int countPropRemoved = 0;
						// Adds a new active entity for each plugin property whose name (ignoring
						// case) is not stored; isPluginPropertyAlreadyRegistered also refreshes
						// the default value of a matched entity. Example: stored {A, B}, plugin
						// {B, C}: B's default is updated, C is added, countPropAdded is 1.
						for (PluginProperty pp : properties) {
							if (!isPluginPropertyAlreadyRegistered(pp, existingPluginProperties)) {
								// add new plugin property details
								PluginPropertyEntity newPluginProperty = new PluginPropertyEntity(existing,
										pp.getName(), pp.getConfiguredValue(), pp.getDefaultValue(), true);
								existingPluginProperties.add(newPluginProperty);

								countPropAdded++;
							}
						}

						// isPluginPropertyRemoved returns true when the name is still declared by
						// the plugin, so the negation picks entities the plugin no longer
						// declares. Continuing the example: A is marked inactive and
						// countPropRemoved is 1, while the newly added C stays active.
						for (PluginPropertyEntity ppe : existingPluginProperties) {
							if (!isPluginPropertyRemoved(ppe.getPropertyName(), properties)) {
								// deactivate plugin property
								ppe.setActive(false);
								anyPropertiesRemoved = true;

								countPropRemoved++;
							}
						}

						applicationLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.PLUGIN_FRAMEWORK,
								"For " + epgFormat.getFormatName() + ", new properties added: " + countPropAdded
										+ ", properties removed: " + countPropRemoved);
					}

					existing.setPluginProperties(existingPluginProperties);
					// Persists the added entities, refreshed defaults and inactive flags in one
					// update of the existing row.
					epgMetadataManager.createOrUpdate(existing);
				} else {
					// If there is a version change of an existing plug-in

					epgFormat.setPluginProperties(populatePluginPropertyEntityList(epgFormat, properties));

					epgMetadataManager.createEpgFormat(epgFormat);
					applicationLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.PLUGIN_FRAMEWORK,
							"New plug-in added " + epgFormat.getFormatName());
				}
			} else {
				// If the plug-in is being registered for the first time

				epgFormat.setPluginProperties(populatePluginPropertyEntityList(epgFormat, properties));

				epgMetadataManager.createEpgFormat(epgFormat);
				applicationLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.PLUGIN_FRAMEWORK,
						"New plug-in added " + epgFormat.getFormatName());
			}

			// Re-reading by name, type and jar yields the row's id for both the update and the
			// create paths; a null result fails with an exception that the catch below wraps.
			EpgFormat justInserted = epgMetadataManager.getEpgFormatDetailsbyNameTypeJar(epgFormat.getFormatName(),
					epgFormat.getType().toString(), epgFormat.getJarName());

			id = justInserted.getId();

			if (anyPropertiesRemoved) {
				// Inactive properties are removed only after the update above has stored the
				// inactive flags, and only when at least one was deactivated.
				epgMetadataManager.removeInactiveEpgPluginProperties(id);
			}

			applicationLogger.log(
					PluginLogSeverity.INFORMATION,
					PluginLogComponent.PLUGIN_FRAMEWORK,
					"Plug-in properties updated, " + epgFormat.getFormatName() + ", id " + id);

		} catch (Exception ex) {
			// Every failure in the sync is logged and rethrown as EPGPluginException, which makes
			// init() skip this plugin.
			applicationLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.PLUGIN_FRAMEWORK,
					"Error found while updating plug-in details, error message  " + ex.getMessage());
			throw new EPGPluginException("createOrUpdateEpgFormat(EpgFormat,List<PluginProperty>)"
					+ " - Exception found during plug-in discovery", ex);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("createOrUpdateEpgFormat(EpgFormat, List<PluginProperty>) - end");
		}
		return id;
	}

	/**
	 * This function populate plugin properties from PluginProperty object to
	 * PluginPropertyEntity object.
	 * 
	 * @param epgFormat
	 *            , Plugin details
	 * @param properties
	 *            , plugin properties
	 * @return List<PluginPropertyEntity>
	 * @throws EPGPluginException
	 */
	private List<PluginPropertyEntity> populatePluginPropertyEntityList(EpgFormat epgFormat,
			List<PluginProperty> properties) throws EPGPluginException {
		List<PluginPropertyEntity> pluginProperties = null;
		try {

			// Returns null, not an empty list, when properties is null or empty; otherwise one
			// active entity per property, linked to the given format, carrying configured and
			// default values.
			if (properties != null && properties.size() > 0) {
				pluginProperties = new ArrayList<PluginPropertyEntity>();

				for (PluginProperty gpp : properties) {

					PluginPropertyEntity newPluginProperty = new PluginPropertyEntity(epgFormat, gpp.getName(),
							gpp.getConfiguredValue(), gpp.getDefaultValue(), true);
					pluginProperties.add(newPluginProperty);

				}

			}
			return pluginProperties;
		} catch (Exception ex) {
			applicationLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.PLUGIN_FRAMEWORK,
					"Error found while populating plug-in properties, error message  " + ex.getMessage());
			throw new EPGPluginException("populatePluginPropertyEntityList(EpgFormat, List<PluginProperty>)"
					+ " - Exception found during plug-in discovery", ex);
		}

	}

	/**
	 * This function checks whether given plugin property already registered.
	 * 
	 * @param givenProperty
	 * @param existingPluginProperties
	 * @return boolean, true if property is already registered
	 */
	private boolean isPluginPropertyAlreadyRegistered(PluginProperty givenProperty,
			List<PluginPropertyEntity> existingPluginProperties) {
		boolean isFound = false;

		for (PluginPropertyEntity pluginPropertyEntity : existingPluginProperties) {
			// Names match ignoring case, and only the first matching entity is updated; the
			// default-value update is a side effect callers rely on during registration.
			if (pluginPropertyEntity.getPropertyName().equalsIgnoreCase(givenProperty.getName())) {

				// property found. update default value
				pluginPropertyEntity.setPropertyDefaultValue(givenProperty.getDefaultValue());
				isFound = true;
				break;
			}
		}
		return isFound;
	}

	/**
	 * This function checks whether given property is still present in the
	 * given plugin properties.
	 * 
	 * @param propertyName
	 * @param givenPlungProperties
	 * @return boolean, true if plugin property is found
	 */
	private boolean isPluginPropertyRemoved(String propertyName, List<PluginProperty> givenPlungProperties) {
		// Returns true when some plugin property has this name ignoring case, meaning the property
		// is still present.
		boolean isFound = false;

		for (PluginProperty pp : givenPlungProperties) {
			if (pp.getName().equalsIgnoreCase(propertyName)) {

				isFound = true;
				break;
			}
		}
		return isFound;
	}

	/**
	 * This function updates plugin properties, against given plugin
	 * identifier(formatId).
	 * 
	 * @param formatId
	 * @param properties
	 * @return boolean
	 * @throws EPGPluginException
	 */
	private boolean updatePluginPropertyValues(long formatId, List<PluginProperty> properties)
			throws EPGPluginException {

		try {

			// If no row exists for the id, or it has no stored properties, nothing is written but
			// the method still returns true.
			EpgFormat epgFormat = epgMetadataManager.getEpgFormatDetailsbyId(formatId);

			if (epgFormat != null) {
				List<PluginPropertyEntity> dbPluginProperties = epgFormat.getPluginProperties();
				if (dbPluginProperties != null) {

					// Each submitted property sets the value of the first stored entity with the
					// same name ignoring case; submitted names with no stored entity are ignored,
					// so no entities are created here.
					for (PluginProperty pp : properties) {
						for (PluginPropertyEntity ppe : dbPluginProperties) {
							if (ppe.getPropertyName().equalsIgnoreCase(pp.getName())) {
								ppe.setPropertyValue(pp.getConfiguredValue());
								break;
							}
						}
					}
					epgFormat.setPluginProperties(dbPluginProperties);
					epgMetadataManager.createOrUpdate(epgFormat);
				}
			}

			// The only result on success is true; failures leave through the exception below.
			return true;
		} catch (Exception ex) {
			applicationLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.PLUGIN_FRAMEWORK,
					"Error found while persisting plug-in properties, error message  " + ex.getMessage());
			throw new EPGPluginException("updatePluginPropertyValues(long, List<PluginProperty>)"
					+ " - Exception found while updating plug-in properties", ex);
		}
	}

	/**
	 * This function gives jar name for plugin specified in arguments.
	 * 
	 * @param context
	 * @return String, jar name
	 * @throws IllegalStateException
	 */
	private String findPathJar(Class<?> context) throws IllegalStateException {
		String jarname = null;

		// Asks the class for the URL of its own .class file. For a class in a jar that URL has the
		// form jar:file:/dir/x.jar!/pkg/X.class, whose getPath() is file:/dir/x.jar!/pkg/X.class.
		URL location = context.getResource('/' + context.getName().replace(".", "/") + ".class");
		String jarPath = location.getPath();

		if (jarPath.startsWith("file:")) {

			if (System.getProperty("os.name").contains("Windows")) {
				// On Windows the path looks like file:/C:/dir/x.jar!/pkg/X.class; dropping
				// "file:/" and everything from the last '!' gives C:/dir/x.jar.
				jarname = jarPath.substring("file:/".length(), jarPath.lastIndexOf("!"));
			} else {
				// On other systems, dropping "file:" keeps the leading slash:
				// file:/dir/x.jar!/pkg/X.class gives /dir/x.jar.
				jarname = jarPath.substring("file:".length(), jarPath.lastIndexOf("!"));
			}
		} else {
			// For paths without the file: prefix, the first character is dropped and the text is
			// cut just after the last ".jar", so /dir/x.jar/pkg/X.class gives dir/x.jar.
			jarname = jarPath.substring(1, jarPath.lastIndexOf(".jar") + 4);
		}

		return jarname;
	}

	/**
	 * This function populate pre-configured values of plugin properties.
	 * 
	 * @param formatId
	 *            , plugin Identifier
	 * @param properties
	 *            , List of plugin properties
	 * @throws EPGPluginException
	 */
	private void populatePluginConfiguredValues(long formatId, List<PluginProperty> properties)
			throws EPGPluginException {

		try {

			// Stored values are copied into the given PluginProperty objects in place, so the
			// caller's list carries them after the call; stored names the plugin does not declare
			// are ignored.
			EpgFormat epgFormat = epgMetadataManager.getEpgFormatDetailsbyId(formatId);

			if (epgFormat != null) {
				List<PluginPropertyEntity> dbPluginProperties = epgFormat.getPluginProperties();
				if (dbPluginProperties != null) {
					for (PluginPropertyEntity ppe : dbPluginProperties) {
						for (PluginProperty pp : properties) {
							if (ppe.getPropertyName().equalsIgnoreCase(pp.getName())) {
								pp.setConfiguredValue(ppe.getPropertyValue());
								break;
							}
						}
					}
				}
			}

		} catch (Exception ex) {
			applicationLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.PLUGIN_FRAMEWORK,
					"Error found while populating configured plug-in properties, error message  " + ex.getMessage());
			throw new EPGPluginException("Error found while populating Plug-in configured values", ex);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ericsson.cms.epgmgmt.plugin.IEPGPluginManager#execute(java.lang.long,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void execute(long formatId, String epgFileLocation, String etvFileLocation) throws EPGPluginException {
		if (logger.isDebugEnabled()) {
			logger.debug("execute(long, String, String) - start");
		}

		try {
			// Also the state after stop() or before start(): both maps are null and every id is
			// reported as unregistered.
			if (providersLoaded == null || publishersLoaded == null) {
				throw new EPGPluginException("no plug-in is registered for the given format Id");
			}
			if (providersLoaded.get(formatId) != null) {
				IEPGManagerProvider provider = providersLoaded.get(formatId);

				applicationLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.PLUGIN_FRAMEWORK,
						"Begin - Invoking provider plugin, " + formatId + ", " + epgFileLocation + ","
								+ etvFileLocation);
				// Providers convert the EPG file into the ETV file; properties are fetched per
				// call so they carry the latest stored configured values.
				provider.toETVFormat(epgFileLocation, etvFileLocation, getProperties(formatId));
				applicationLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.PLUGIN_FRAMEWORK,
						"End - Invoking provider plugin, " + formatId + ", " + epgFileLocation + ","
								+ etvFileLocation);

			} else if (publishersLoaded.get(formatId) != null) {
				IEPGManagerPublisher publisher = publishersLoaded.get(formatId);

				applicationLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.PLUGIN_FRAMEWORK,
						"Begin - Invoking publisher plugin, " + formatId + ", " + epgFileLocation + ","
								+ etvFileLocation);
				// Publishers take the ETV file as input and write the EPG file, so the two paths
				// are passed in the reverse order.
				publisher.fromETVFormat(etvFileLocation, epgFileLocation, getProperties(formatId));
				applicationLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.PLUGIN_FRAMEWORK,
						"end - Invoking provider plugin, " + formatId + ", " + epgFileLocation + ","
								+ etvFileLocation);

			} else {

				applicationLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.PLUGIN_FRAMEWORK,
						"Tried to invoke plugin which is not registered, " + formatId + ", " + epgFileLocation + ","
								+ etvFileLocation);
				throw new EPGPluginException("no plug-in is registered for the given format Id");
			}

		} catch (EPGPluginException epgEx) {
			// Only EPGPluginException is logged and rethrown here; other exceptions from a plugin
			// leave the method without this logging.
			logger.error("execute(long, String, String)", epgEx);
			applicationLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.PLUGIN_FRAMEWORK,
					"Error found while executing a method in plug-in, error message " + epgEx.getMessage());
			throw epgEx;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("execute(long, String, String) - end");
		}
	}

	public static HashMap<Long, IEPGManagerProvider> getProvidersLoaded() {
		// Returns a shallow copy, so callers can change the map without affecting registration but
		// share the plugin instances; before start() or after stop() the field is null and clone()
		// throws NullPointerException.
		return (HashMap<Long, IEPGManagerProvider>) providersLoaded.clone();
	}

	public static HashMap<Long, IEPGManagerProvider> getPublisherLoaded() {
		return (HashMap) publishersLoaded.clone();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ericsson.cms.epgmgmt.plugin.IEPGPluginManager#
	 * getAllConfiguredEpgFormats()
	 */
	@Override
	public List<EpgFormat> getAllConfiguredEpgFormats() {
		if (logger.isDebugEnabled()) {
			logger.debug("getAllConfiguredEpgFormats() - start");
		}

		List<EpgFormat> result = null;
		try {
			// On failure the error is logged and null is returned instead of throwing; the two
			// methods below behave the same way.
			result = epgMetadataManager.getAllEpgFormatDetails();

		} catch (Exception ex) {
			logger.error("getAllConfiguredEpgFormats()", ex);
			applicationLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.PLUGIN_FRAMEWORK,
					"Error found while retrieving EPGFormat details, error message, " + ex.getMessage());

		}

		if (logger.isDebugEnabled()) {
			logger.debug("getAllConfiguredEpgFormats() - end");
		}
		return result;
	}

	/**
	 * This function list EPG Format for Providers.
	 * 
	 * @return List<EpgFormat>
	 */
	public List<EpgFormat> getAllProvidersEpgFormats() {
		if (logger.isDebugEnabled()) {
			logger.debug("getAllProvidersEpgFormats() - start");
		}

		List<EpgFormat> result = null;
		try {
			result = epgMetadataManager.getAllProvidersEpgFormats();

		} catch (Exception ex) {
			logger.error("getAllProvidersEpgFormats()", ex);
			applicationLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.PLUGIN_FRAMEWORK,
					"Error found while retrieving EPGFormat details of Providers, error message, " + ex.getMessage());
		}

		if (logger.isDebugEnabled()) {
			logger.debug("getAllProvidersEpgFormats() - end");
		}
		return result;
	}

	/**
	 * This function list EPG Format for Publishers.
	 * 
	 * @return List<EpgFormat>
	 */
	public List<EpgFormat> getAllPublishersEpgFormats() {
		if (logger.isDebugEnabled()) {
			logger.debug("getAllPublishersEpgFormats() - start");
		}

		List<EpgFormat> result = null;
		try {
			result = epgMetadataManager.getAllPublishersEpgFormats();

		} catch (Exception ex) {
			logger.error("getAllPublishersEpgFormats()", ex);
			applicationLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.PLUGIN_FRAMEWORK,
					"Error found while retrieving EPGFormat details of Publishers, error message, " + ex.getMessage());
		}

		if (logger.isDebugEnabled()) {
			logger.debug("getAllPublishersEpgFormats() - end");
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ericsson.cms.epgmgmt.plugin.IEPGPluginManager#getProperties(long)
	 */
	@Override
	public List<PluginProperty> getProperties(long formatId) throws EPGPluginException {
		if (logger.isDebugEnabled()) {
			logger.debug("getProperties(long) - start");
		}

		List<PluginProperty> properties = null;

		try {
			if (providersLoaded == null || publishersLoaded == null) {
				throw new EPGPluginException("no plug-in is registered for the given format Id");
			}
			if (providersLoaded.get(formatId) != null) {

				// The plugin is asked for its property list on every call, then stored configured
				// values are overlaid by populatePluginConfiguredValues.
				properties = providersLoaded.get(formatId).getProperties();

			} else if (publishersLoaded.get(formatId) != null) {
				properties = publishersLoaded.get(formatId).getProperties();
			} else {
				throw new EPGPluginException("no plug-in is registered for the given format Id");
			}
			// A plugin that returns null properties gets null back with no store access.
			if (properties != null) {
				populatePluginConfiguredValues(formatId, properties);
			}
		} catch (EPGPluginException epgEx) {
			logger.error("getProperties(long)", epgEx);
			applicationLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.PLUGIN_FRAMEWORK,
					"Error found while retrieving plug-in properties for " + formatId + ", error message, "
							+ epgEx.getMessage());
			throw epgEx;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("getProperties(long) - end");
		}
		return properties;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ericsson.cms.epgmgmt.plugin.IEPGPluginManager#saveProperties(long,
	 * List<PluginProperty>)
	 */
	@Override
	public boolean saveProperties(long formatId, List<PluginProperty> properties) throws EPGPluginException {
		if (logger.isDebugEnabled()) {
			logger.debug("saveProperties(long, List<PluginProperty>) - start");
		}

		boolean result = false;

		try {
			if (providersLoaded == null || publishersLoaded == null) {
				throw new EPGPluginException("no plug-in is registered for the given format Id");
			}
			if (providersLoaded.get(formatId) != null) {
				// The plugin validates the submitted values first; when it returns false, false is
				// returned and nothing is written.
				result = providersLoaded.get(formatId).validateProperties(properties);
			} else if (publishersLoaded.get(formatId) != null) {
				result = publishersLoaded.get(formatId).validateProperties(properties);
			} else {
				throw new EPGPluginException("no plug-in is registered for the given format Id");
			}

			if (result) {
				// Reached only after validation passes; updatePluginPropertyValues returns true or
				// throws.
				result = updatePluginPropertyValues(formatId, properties);

			}
		} catch (EPGPluginException epgEx) {
			logger.error("saveProperties(long, List<PluginProperty>)", epgEx);
			applicationLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.PLUGIN_FRAMEWORK,
					"Error found while saving plug-in properties for " + formatId + ", error message, "
							+ epgEx.getMessage());
			throw epgEx;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("saveProperties(long, List<PluginProperty>) - end");
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ericsson.cms.epgmgmt.plugin.IEPGPluginManager#getPluginInfo(long)
	 */
	@Override
	public String getPluginInfo(long formatId) throws EPGPluginException {
		if (logger.isDebugEnabled()) {
			logger.debug("getPluginInfo(long) - start");
		}

		try {

			if (providersLoaded == null || publishersLoaded == null) {
				throw new EPGPluginException("no plug-in is registered for the given format Id");
			}
			if (providersLoaded.get(formatId) != null) {
				// Returns whatever text the plugin reports; an id found in neither map is an
				// error, not a null result.
				String returnString = providersLoaded.get(formatId).getInfo();
				if (logger.isDebugEnabled()) {
					logger.debug("getPluginInfo(long) - end");
				}
				return returnString;
			} else if (publishersLoaded.get(formatId) != null) {
				String returnString = publishersLoaded.get(formatId).getInfo();
				if (logger.isDebugEnabled()) {
					logger.debug("getPluginInfo(long) - end");
				}
				return returnString;
			} else {
				throw new EPGPluginException("no plug-in is registered for the given format Id");
			}
		} catch (EPGPluginException epgEx) {
			logger.error("getPluginInfo(long)", epgEx);

			applicationLogger.log(PluginLogSeverity.ERROR, PluginLogComponent.PLUGIN_FRAMEWORK,
					"Error found while retrieving plug-in info for " + formatId + ", error message, "
							+ epgEx.getMessage());
			throw epgEx;
		}

	}

	/**
	 * This function execute the plugin for a Provider.
	 * 
	 * @param Exchange
	 *            , this function uses the Exchange object to fetch the Route
	 *            detail and transform the file.
	 * @param etvFileLocation
	 *            , this is the location and name of the ETV source file
	 * @return void
	 * @throws PluginFrameworkException
	 * @throws EPGPluginException
	 */
	public void executePluginForProvider(Exchange exchange, String etvFileLocation) throws PluginFrameworkException,
			EPGPluginException {

		// Extract and log all input parameters
		long providerId = -1;
		try {
			// The input path comes from the Camel file header and PROVIDER_ID must be a Long. A
			// missing PROVIDER_ID fails on unboxing, lands in the generic catch, and providerId is
			// still -1, so the message carries no id.
			String epgFileLocation = (String) exchange.getIn().getHeader("CamelFileAbsolutePath");
			providerId = (Long) exchange.getIn().getHeader("PROVIDER_ID");
			logger.trace(" input file name -" + epgFileLocation);
			logger.trace(" output file name -" + etvFileLocation);
			logger.trace(" Provider ID -" + providerId);

			// Get the Provider details
			Provider targetProvider = providerManager.getProvider(providerId);
			// Plugins are keyed by EpgFormat id, so the provider record is resolved to its
			// format's id before the lookup.
			long formatId = targetProvider.getEpgFormat().getId();

			// Check is plugin is loaded
			IEPGManagerProvider epgProviderManager = providersLoaded.get(formatId);
			if (epgProviderManager == null) {
				logger.fatal(" Plugin not found for Provider - " + targetProvider);
				throw new PluginFrameworkException("Plugin not found for Provider - " + targetProvider);
			}

			// Validate input filename
			if ((epgFileLocation == null) || epgFileLocation.trim().equals("")
					|| (!(new File(epgFileLocation).exists()))) {
				logger.error(" Input file location " + epgFileLocation + " for Provider - " + targetProvider
						+ " invalid");
				throw new PluginFrameworkException(" Input file location " + epgFileLocation + " for Provider - "
						+ targetProvider + " invalid");
			}

			// Validate output filename
			if ((etvFileLocation == null) || etvFileLocation.trim().equals("")) {
				logger.error(" Output file location " + etvFileLocation + " for Provider - " + targetProvider
						+ " invalid");
				throw new PluginFrameworkException(" Output file location " + etvFileLocation + " for Provider - "
						+ targetProvider + " invalid");
			}

			// A bare file name has no parent, so no directory is created for it.
			File parentDir = new File(etvFileLocation).getParentFile();
			if (parentDir != null) {
				// Create parent directories if required
				if (!parentDir.exists()) {
					if (!parentDir.mkdirs()) {
						logger.error("Failed to create " + parentDir + " for " + targetProvider);
						throw new PluginFrameworkException(" Failed to create " + parentDir + " for " + targetProvider);
					}
				}
			}

			// Call the plugin to do the work
			logger.trace(" Calling plugin to execute for provider " + targetProvider);
			// Properties are loaded with stored values before the call; an EPGPluginException from
			// either step is rethrown unchanged by the first catch.
			epgProviderManager.toETVFormat(epgFileLocation, etvFileLocation, getProperties(formatId));

			// Validate if output file created
			if (new File(etvFileLocation).exists() == false) {
				logger.error("Plugin for Provider " + targetProvider + " did not create output file - "
						+ etvFileLocation);
				throw new PluginFrameworkException("Plugin for Provider " + targetProvider
						+ " did not create the output file - " + etvFileLocation);
			}

			// Set the output file in the pipe
			exchange.getIn().setBody(new File(etvFileLocation));
			// Set the filename to the output file name
			exchange.getIn().setHeader("CamelFileName", etvFileLocation);
		} catch (EPGPluginException e) {
			logger.error(e.getMessage());
			throw e;
		} catch (PluginFrameworkException e) {
			logger.error(e.getMessage());
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage());
			// Unexpected exceptions are rethrown as PluginFrameworkException carrying only the
			// message text, with the provider id appended when it was read.
			throw new PluginFrameworkException("Failed to execute Provider plugin"
					+ ((providerId != -1) ? (" for Provider ID - " + providerId) : ""));
		}

	}

	private void loadAvailableJars(File folder) {
		// Recurses into every subdirectory, so jars at any depth under the repository are
		// collected.
		if (folder.isDirectory()) {
			String[] children = folder.list();
			for (int i = 0; i < children.length; i++) {
				loadAvailableJars(new File(folder, children[i]));
			}
		}

		// Tested for directories too, so a directory whose name ends in .jar is also added as a
		// class path entry.
		if (folder.getName().endsWith(".jar")) {

			availableJars.add(folder.getAbsolutePath());
		}

	}

	/**
	 * This function execute the plugin for the Publisher.
	 * 
	 * @param Exchange
	 *            , this function uses the Exchange object to fetch the Route
	 *            detail and transform the file.
	 * @param epgFileLocation
	 *            , this is the location and name of the output EPG file
	 * @return void
	 * @throws PluginFrameworkException
	 * @throws EPGPluginException
	 */
	public void executePluginForPublisher(Exchange exchange, String epgFileLocation) throws PluginFrameworkException,
			EPGPluginException {

		// Extract and log all input parameters
		long publisherId = -1;
		try {

			// The body must be a Camel RemoteFile; its binding's body is cast to File, and that
			// file's absolute path becomes the ETV input.
			RemoteFile<?> remoteFile = (RemoteFile<?>) exchange.getIn().getBody();
			String etvFileLocation = ((File) remoteFile.getBinding().getBody(null)).getAbsolutePath();

			// PUBLISHER_ID must be a Long; a missing header fails on unboxing and is reported
			// without an id because publisherId is still -1.
			publisherId = (Long) exchange.getIn().getHeader("PUBLISHER_ID");
			logger.trace(" input file name -" + etvFileLocation);
			logger.trace(" output file name -" + epgFileLocation);
			logger.trace(" Publisher ID -" + publisherId);

			// Get the publisher details
			Publisher targerPublisher = publisherManager.getPublisher(publisherId);
			// Publishers expose their format through getFormatDetails, and that format's id is the
			// key into publishersLoaded.
			long formatId = targerPublisher.getFormatDetails().getId();

			// Check is plugin is loaded
			IEPGManagerPublisher epgPublisherManager = null;
			// This entry point tolerates a stopped service. Null maps are
			// reported as "Plugin not found".
			if (publishersLoaded != null) {
				epgPublisherManager = publishersLoaded.get(formatId);
			}
			if (epgPublisherManager == null) {
				logger.fatal(" Plugin not found for Publisher - " + targerPublisher);
				throw new PluginFrameworkException("Plugin not found for Publisher - " + targerPublisher);
			}

			// Validate input filename
			if ((etvFileLocation == null) || etvFileLocation.trim().equals("")
					|| (!(new File(etvFileLocation).exists()))) {

				logger.error(" Input file location " + etvFileLocation + " for Publisher - " + targerPublisher
						+ " invalid");
				throw new PluginFrameworkException(" Input file location " + etvFileLocation + " for Publisher - "
						+ targerPublisher + " invalid");
			}

			// Validate output filename
			if ((epgFileLocation == null) || epgFileLocation.trim().equals("")) {

				logger.error(" Output file location " + epgFileLocation + " for Publisher - " + targerPublisher
						+ " invalid");
				throw new PluginFrameworkException(" Output file location " + epgFileLocation + " for Publisher - "
						+ targerPublisher + " invalid");
			}

			// Missing parent directories of the output are created; a failure to create them stops
			// before the plugin is called.
			File parentDir = new File(epgFileLocation).getParentFile();
			if (parentDir != null) {
				// Create parent directories if required
				if (!parentDir.exists()) {
					if (!parentDir.mkdirs()) {
						logger.error("Failed to create " + parentDir + " for " + targerPublisher);
						throw new PluginFrameworkException(" Failed to create " + parentDir + " for " + targerPublisher);
					}
				}
			}

			// Call the plugin to do the work
			logger.trace(" Calling plugin to execute for publisher " + targerPublisher);
			// The publisher reads the ETV file and writes the EPG file, with properties carrying
			// the stored configured values.
			epgPublisherManager.fromETVFormat(etvFileLocation, epgFileLocation, getProperties(formatId));

			// Validate if output file created
			if (new File(epgFileLocation).exists() == false) {

				logger.error("Plugin for Publisher " + targerPublisher + " did not create output file - "
						+ epgFileLocation);
				throw new PluginFrameworkException("Plugin for Publisher " + targerPublisher
						+ " did not create the output file - " + epgFileLocation);
			}

			// Set the output file in the pipe
			exchange.getIn().setBody(new File(epgFileLocation));
			// Set the filename to the output file name
			exchange.getIn().setHeader("CamelFileName", epgFileLocation);

		} catch (EPGPluginException e) {
			logger.error(e.getMessage());
			throw e;
		} catch (PluginFrameworkException e) {
			logger.error(e.getMessage());
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage());
			// Any other failure, including class cast and unboxing errors above, is rethrown as
			// PluginFrameworkException with the publisher id when it was read.
			throw new PluginFrameworkException("Failed to execute Publisher plugin"
					+ ((publisherId != -1) ? (" for Publisher ID - " + publisherId) : ""));
		}

	}

}
