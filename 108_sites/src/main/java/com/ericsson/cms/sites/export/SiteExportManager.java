/*
 * Discovers site exporters as Java Plugin Framework extensions at startup and uses them to write a
 * distribution site's titles to a file. start scans the product's plugins/site/export folder,
 * activates each plugin declaring an exporter, loads its class and records it in pluginsMap by
 * name, with a version chosen by which exporter interface it implements. Both exportTitles
 * variants resolve the site, and export then picks the plugin named on the site and dispatches to
 * exportV1, which hands the exporter a filtered set of titles, or exportV2, which streams header,
 * titles per status and footer into one file.
 */
package com.ericsson.cms.sites.export;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.SiteManagementException;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.me.util.JPFActivator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.EJB;
import javax.ejb.Singleton;

import org.java.plugin.PluginLifecycleException;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginDescriptor;
import org.jboss.ejb3.annotation.TransactionTimeout;

/**
 *
 * This is implementation of Distributed Site Export Manager
 *
 */
@Singleton (name = "Sites:service=com.ericsson.cms.sites.export.ISiteExportManager")
@ConcurrencyManagement(ConcurrencyManagementType.BEAN)
@DependsOn("ContentManagement:service=com.sysavio.cms.contentmgmt.activation.IServiceActivator")
@TransactionTimeout(2 * 60 * 60) // 2 hours
public class SiteExportManager implements ISiteExportManager,
		IExportPluginServiceManagement {

	// System property holding the product root; the plugin folder is resolved under it.
	private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";

	private static final String SITES_EXPORT_PLUGIN_FOLDER_RELATIVE_PATH = "plugins" +
			File.separator + "site" + File.separator + "export";

	private static final String JPF_PLUGIN_REPOSITORY_PROPERTY = "org.java.plugin.boot.pluginsRepositories";

	// Key of the export directory, used both as a parameter name offered by every plugin and as
	// the entry read from a site's export configuration map.
	public static final String EXPORT_DIR = "Export Directory";

	@EJB
	ISiteManager siteManager;

	// Keyed by the extension's name parameter; a later extension with a name already present
	// replaces the earlier one. Filled only in start.
	private Map<String, ExportPlugin> pluginsMap;

	// Holds the values of pluginsMap, copied once at the end of start.
	private Set<ExportPlugin> pluginsSet;

	public SiteExportManager() {
		this.pluginsMap = new HashMap<String, ExportPlugin>();
		this.pluginsSet = new HashSet<ExportPlugin>();
	}

	// Any failure here, from a missing plugin manager to an unloadable or unsuitable exporter
	// class, throws SiteManagementException and aborts startup of the bean. With no connected
	// extensions both collections stay empty.
	@PostConstruct
	public void start() {
		// Initialize the site export JPF plugin feeds
		Properties properties = new Properties();
		// Get the <product.dir>/plugins/site/export directory
		String productDir = System.getProperty(PRODUCT_DIR);
		File pluginDir = new File(productDir, SITES_EXPORT_PLUGIN_FOLDER_RELATIVE_PATH);
		properties.put(JPF_PLUGIN_REPOSITORY_PROPERTY, pluginDir.getAbsolutePath());

		JPFActivator jpfActivator = new JPFActivator();
		jpfActivator.start(properties);

		PluginManager pluginManager = jpfActivator.getPluginManager();

		if (pluginManager == null) {
			throw new SiteManagementException(
					"Cannot get Plugin Manager for Sites Export Plugins");
		}

		// The plugins are initialized at this point. Now, get the export plugins
		ExtensionPoint point = pluginManager.getRegistry().getExtensionPoint(
				"com.ericsson.cms.sites.export",
				"exporter" // ExportPlugin class extensions
				);

		Collection<Extension> connectedExtensions = point.getConnectedExtensions();
		if (!connectedExtensions.isEmpty()) {
			String name, classStr, fileExtension;
			ClassLoader classLoader;
			Class<?> exporterClass;
			Collection<Extension.Parameter> paramParams;
			List<String> paramNames;

			for (Extension extension : connectedExtensions) {
				name = extension.getParameter("name").valueAsString();
				classStr = extension.getParameter("class").valueAsString();
				paramParams = extension.getParameters("param");
				paramNames = new ArrayList<String>();
				if (paramParams != null) {
					for (Extension.Parameter paramParam : paramParams) {
						paramNames.add(paramParam.valueAsString());
					}
				}
				// Add Export Directory as a parameter too so that users can export to a directory of their choice
				paramNames.add(EXPORT_DIR);

				// Stays null when the extension declares no fileextension parameter, in which case
				// exported files get no extension.
				fileExtension = null;
				Extension.Parameter paramFileExtension = extension.getParameter("fileextension");
				if (paramFileExtension != null) {
					fileExtension = paramFileExtension.valueAsString();
				}

				PluginDescriptor declaringPluginDescriptor =
						extension.getDeclaringPluginDescriptor();

				// The declaring plugin is activated first so that its class loader can load the
				// exporter class.
				try {
					pluginManager.activatePlugin(
							declaringPluginDescriptor.getId());
					exporterClass = null;
				} catch (PluginLifecycleException e) {
					throw new SiteManagementException(
							"Unable to activate the plugin: "
									+ declaringPluginDescriptor.getId(), e);
				}
				try {
					classLoader = pluginManager
							.getPluginClassLoader(declaringPluginDescriptor);
					exporterClass = classLoader.loadClass(classStr);
				} catch (Exception e) {
					throw new SiteManagementException(
							"Unable to load the exporter class: " + classStr
									+ " of plugin: "
									+ declaringPluginDescriptor.getId(), e);
				}

				ExportPlugin exportPlugin;
				// A class implementing both interfaces is registered as the first kind because
				// this test runs first. The version passed in the second branch is what export
				// later dispatches on, and a class matching neither interface aborts start.
				if (ISiteExporter.class.isAssignableFrom(exporterClass)) {
					exportPlugin = new ExportPlugin(name, (Class) exporterClass, paramNames, fileExtension);
				}
				else if (ISiteExporterV2.class.isAssignableFrom(exporterClass)) {
					exportPlugin = new ExportPlugin(name, (Class) exporterClass, 2, paramNames, fileExtension);
				}
				else {
					// exporterClass does not implement either of the two interfaces.
					throw new SiteManagementException("The exporter class: " + exporterClass
							+ " of plugin: " + declaringPluginDescriptor.getId()
							+ " does not implement either of the two interfaces: "
							+ ISiteExporter.class + ", " + ISiteExporterV2.class);
				}

				this.pluginsMap.put(name, exportPlugin);
			}
		}
		this.pluginsSet.addAll(this.pluginsMap.values());
	}

	@PreDestroy
	public void stop() {
	}

	@Override
	public Set<ExportPlugin> getAllPlugins() {
		// Returns the field itself, not a copy.
		return pluginsSet;
	}

	// Builds the target path as the site name, an underscore and the current milliseconds, plus
	// the trimmed extension, inside the site's export directory. For example, site "Paris" with
	// extension " csv " gives Paris_<millis>.csv, while a blank extension adds no dot. Returns the
	// absolute path written.
	@Override
	public String exportTitles(int siteId, List<DistributionStatus> statuses)
			throws SiteExportException {
		DistributionSite distSite = getDistributionSite(siteId);

		// A site without configuration parameters is treated the same as one without the directory
		// entry.
		String exportDir = distSite.getExportConfParams() != null ?
				distSite.getExportConfParams().get(EXPORT_DIR) : null;
		if (exportDir == null) {
			throw new SiteExportException("Export directory is not defined for this site");
		}
		if (!isValidExportDirectory(exportDir)) {
			throw new SiteExportException("Export directory defined for this site is not a valid directory");
		}

		String exportPluginName = distSite.getExportPluginName();
		if (exportPluginName == null) {
			throw new SiteExportException(
					"Export Plugin is not defined for this Site");
		}
		ExportPlugin plugin = this.pluginsMap.get(exportPluginName);
		if (plugin == null) {
			throw new SiteExportException(
					"Configured Export Plugin is not found");
		}

		// We need to generate a file name
		String fileExtension = plugin.getFileExtension();
		String fileName =  distSite.getName() + "_" + System.currentTimeMillis();
		if (fileExtension != null && fileExtension.trim().length() > 0) {
			fileName += "." + fileExtension.trim();
		}
		String filePath = new File(exportDir, fileName).getAbsolutePath();

		export(distSite, statuses, filePath);

		return filePath;
	}

	// Writes to the caller's path without the export directory checks that the other variant
	// performs.
	@Override
	public void exportTitles(int siteId, List<DistributionStatus> statuses,
			String filePath) throws SiteExportException {
		// TODO have to check the filePath exists in the user specified export
		// directory?

		export(getDistributionSite(siteId), statuses, filePath);
	}

	// Throws SiteExportException for an unknown id or a site of any other type, so the cast below
	// cannot fail.
	private DistributionSite getDistributionSite(int siteId) {
		Site site = this.siteManager.getSite(siteId);
		if (site == null) {
			throw new SiteExportException("No site found for id: " + siteId);
		}
		if (site.getType() != SiteType.DISTRIBUTION) {
			throw new SiteExportException(
					"Can export Distribution Site titles only");
		}
		return (DistributionSite) site;
	}

	private void export(DistributionSite distSite,
			List<DistributionStatus> statuses, String filePath) {

		// Rejects a null or empty status list before any exporter is created or any file is
		// opened.
		if (statuses == null || statuses.isEmpty()) {
			throw new SiteExportException(
					"Statuses cannot be null or empty");
		}

		String exportPluginName = distSite.getExportPluginName();
		if (exportPluginName == null) {
			throw new SiteExportException(
					"Export Plugin is not defined for this Site");
		}
		ExportPlugin plugin = this.pluginsMap.get(exportPluginName);
		if (plugin == null) {
			throw new SiteExportException(
					"Configured Export Plugin is not found");
		}

		// The version is set by the interface check in start. Any version other than 1 or 2 raises
		// SiteManagementException rather than SiteExportException.
		if (plugin.getVersion() == 1) {
			exportV1(plugin, distSite, statuses, filePath);
		}
		else if (plugin.getVersion() == 2) {
			exportV2(plugin, distSite, statuses, filePath);
		}
		else {
			throw new SiteManagementException("Export Plugin version " + plugin.getVersion()
					+ " is unexpected and not supported.");
		}
	}

	@SuppressWarnings("unchecked")
	private void exportV1(ExportPlugin plugin,
			DistributionSite distSite, List<DistributionStatus> statuses, String filePath) {

		ISiteExporter siteExporter = null;
		try {
			// A fresh exporter instance is created for every export, and its parameters come from
			// the site's configuration map.
			siteExporter = (ISiteExporter) plugin.getExporterClass().newInstance();
		} catch (Exception e) {
			throw new SiteManagementException(
					"Unable to instantiate the exporter class: "
							+ plugin.getExporterClass() + " of plugin: "
							+ plugin.getName(), e);
		}

		// Titles are taken from the site entity and filtered in memory, unlike exportV2, which
		// queries them per status.
		Set<DistributionSiteTitle> siteTitles = getSiteTitles(distSite, statuses);

		siteExporter.setParams(distSite.getExportConfParams());
		siteExporter.exportTitles(distSite, siteTitles,
				filePath);
	}

	@SuppressWarnings("unchecked")
	private void exportV2(ExportPlugin plugin,
			DistributionSite distSite, List<DistributionStatus> statuses, String filePath) {

		ISiteExporterV2 siteExporter = null;
		try {
			siteExporter = (ISiteExporterV2) plugin.getExporterClass().newInstance();
		} catch (Exception e) {
			throw new SiteManagementException(
					"Unable to instantiate the exporter class: "
							+ plugin.getExporterClass() + " of plugin: "
							+ plugin.getName(), e);
		}

		siteExporter.setParams(distSite.getExportConfParams());
		siteExporter.setSite(distSite);

		// Wrapping the file stream means a close() call from the exporter is ignored. Only
		// protectedClose in the finally block flushes and closes the file.
		CloseProtectedStream writer = null;
		try {
			writer = new CloseProtectedStream(new FileOutputStream(filePath));

			siteExporter.writeHeader(writer);
			// Titles are written grouped in the order of the statuses list; a null result for a
			// status writes nothing.
			for (DistributionStatus status : statuses) {
				List<DistributionSiteTitle> dsts = siteManager.getDistributionSiteTitlesBySiteAndStatus(
						distSite.getId(), status);
				if (dsts != null) {
					for (DistributionSiteTitle dst : dsts) {
						siteExporter.writeTitle(dst, writer);
					}
				}
			}
			siteExporter.writeFooter(writer);
		} catch (IOException e) {
			throw new SiteManagementException("Error in writing to the file: " + filePath, e);
		}
		finally {
			// If writing and closing both fail, the closing exception propagates and replaces the
			// writing one.
			if (writer != null) {
				try {
					writer.protectedClose();
				} catch (IOException e) {
					throw new SiteManagementException("Error in closing the file: " + filePath, e);
				}
			}
		}
	}

	// Keeps each title whose status equals any requested status. The break stops scanning after
	// the first match, and the set drops repeated titles. A site with no title collection yields
	// an empty set.
	private Set<DistributionSiteTitle> getSiteTitles(DistributionSite distSite,
			List<DistributionStatus> statuses) {
		Set<DistributionSiteTitle> filteredTitles =
			new HashSet<DistributionSiteTitle>();

		if (distSite.getDistributionSiteTitles() == null) {
			return filteredTitles;
		}

		for (DistributionSiteTitle dst : distSite.getDistributionSiteTitles()) {
			for (DistributionStatus status : statuses) {
				if (dst.getStatus().equals(status)) {
					filteredTitles.add(dst);
					break;
				}
			}
		}
		return filteredTitles;
	}

	// True only for a non-empty path naming an existing directory; a path to an existing plain
	// file is rejected.
	private boolean isValidExportDirectory(String exportDir) {
		boolean isValidExportDirectory = false;
		if (exportDir != null && !exportDir.isEmpty()) {
			File file = new File (exportDir);
			if (file.exists() && file.isDirectory()) {
				isValidExportDirectory = true;
			}
		}
		return isValidExportDirectory;
	}
}
