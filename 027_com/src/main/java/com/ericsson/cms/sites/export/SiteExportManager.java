/*
 * Loads site export plugins at startup and writes a distribution site's titles to a file through
 * the plugin that the site names. start boots the plugin framework on the plugins/site/export
 * folder under the product directory and reads each "exporter" extension. For each one it
 * activates the declaring plugin, loads the exporter class, and records it by name as a version 1
 * or version 2 ExportPlugin. The export calls look up the site, check its plugin and hand off.
 * Version 1 exporters receive one filtered set of titles, while version 2 exporters are driven
 * through header, titles per status and footer on a single stream. The plugin map is filled only
 * by start, so an export before start finds no plugin.
 */
package com.ericsson.cms.sites.export;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.SiteManagementException;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.sysavio.metadatamanager.JPFActivator;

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

import javax.ejb.EJB;

import org.java.plugin.PluginLifecycleException;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginDescriptor;
import org.jboss.ejb3.annotation.Depends;
import org.jboss.ejb3.annotation.Service;
import org.jboss.ejb3.annotation.TransactionTimeout;

/**
 * Site Export Manager
 * 
 *
 */
@Service(objectName = "Sites:service=com.ericsson.cms.sites.export.ISiteExportManager")
@Depends("ContentManagement:service=com.sysavio.cms.contentmgmt.activation.IServiceActivator")
@TransactionTimeout(7200)
public class SiteExportManager implements ISiteExportManager, IExportPluginServiceManagement
{

  /**
   * System property naming the product directory; if it is unset, File(null, child) resolves the
   * plugin folder relative to the working directory.
   */
  private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
  private static final String SITES_EXPORT_PLUGIN_FOLDER_RELATIVE_PATH = "plugins"
      + File.separator + "site" + File.separator + "export";
  private static final String JPF_PLUGIN_REPOSITORY_PROPERTY = 
      "org.java.plugin.boot.pluginsRepositories";
  
  /**
   * Parameter name appended last to every plugin's parameter list, and also the key read from a
   * site's export configuration to find its output directory.
   */
  private static final String EXPORT_DIR = "Export Directory";

  @EJB
  ISiteManager siteManager;

  /**
   * Keyed by the extension's "name" parameter, so a later extension with the same name replaces an
   * earlier one. The set is built from these values at the end of start and is returned directly
   * by getAllPlugins.
   */
  private Map<String, ExportPlugin> pluginsMap = new HashMap<String, ExportPlugin>();
  private Set<ExportPlugin> pluginsSet = new HashSet<ExportPlugin>();

  public void start()
  {
    Properties properties = new Properties();
    String productDir = System.getProperty(PRODUCT_DIR);
    File pluginDir = new File(productDir, SITES_EXPORT_PLUGIN_FOLDER_RELATIVE_PATH);
    properties.put(JPF_PLUGIN_REPOSITORY_PROPERTY, pluginDir.getAbsolutePath());
    JPFActivator jpfActivator = new JPFActivator();
    jpfActivator.start(properties);

    PluginManager pluginManager = jpfActivator.getPluginManager();
    if (pluginManager == null)
    {
      throw new SiteManagementException("Cannot get Plugin Manager for Sites Export Plugins");
    }

    // Only extensions connected to the "exporter" point of the "com.ericsson.cms.sites.export"
    // plugin are registered.
    ExtensionPoint point = pluginManager.getRegistry().getExtensionPoint(
        "com.ericsson.cms.sites.export", "exporter");
    Collection<Extension> extensions = point.getConnectedExtensions();
    if (!extensions.isEmpty())
    {
      for (Extension extension : extensions)
      {
        String name = extension.getParameter("name").valueAsString();
        String classStr = extension.getParameter("class").valueAsString();

        // Declared "param" values keep their order, and the export directory is added last; for
        // example params "Host" and "Port" give ["Host", "Port", "Export Directory"].
        Collection<Extension.Parameter> paramParams = extension.getParameters("param");
        List<String> paramNames = new ArrayList<String>();
        if (paramParams != null)
        {
          for (Extension.Parameter paramParam : paramParams)
          {
            paramNames.add(paramParam.valueAsString());
          }
        }
        // add Export Directory after all other parameters
        paramNames.add(EXPORT_DIR);

        String fileExtension = null;
        Extension.Parameter paramFileExtension = extension.getParameter("fileextension");
        if (paramFileExtension != null)
        {
          fileExtension = paramFileExtension.valueAsString();
        }

        PluginDescriptor declaringPluginDescriptor =
            extension.getDeclaringPluginDescriptor();
        try
        {
          // The declaring plugin is activated before its class loader is used. Any activation or
          // loading failure aborts all of start with a SiteManagementException.
          pluginManager.activatePlugin(declaringPluginDescriptor.getId());
        }
        catch (PluginLifecycleException e)
        {
          throw new SiteManagementException("Unable to activate the plugin: "
              + declaringPluginDescriptor.getId(), e);
        }
        Class<?> exporterClass = null;
        try
        {
          ClassLoader classLoader =
              pluginManager.getPluginClassLoader(declaringPluginDescriptor);
          exporterClass = classLoader.loadClass(classStr);
        }
        catch (Exception e)
        {
          throw new SiteManagementException("Unable to load the exporter class: "
              + classStr + " of plugin: " + declaringPluginDescriptor.getId(), e);
        }

        ExportPlugin plugin = null;

        // ISiteExporter is checked first, so a class implementing both interfaces is registered
        // through the constructor that takes no version number.
        if (ISiteExporter.class.isAssignableFrom(exporterClass))
        {
          plugin = new ExportPlugin(name, (Class<ISiteExporter>) exporterClass,
              paramNames, fileExtension);
        }
        else if (ISiteExporterV2.class.isAssignableFrom(exporterClass))
        {
          plugin = new ExportPlugin(name, (Class<ISiteExporterV2>) exporterClass, 2,
              paramNames, fileExtension);
        }
        else
        {
          throw new SiteManagementException("The exporter class: " + exporterClass
              + " of plugin: " + declaringPluginDescriptor.getId()
              + " does not implement either of the two interfaces: "
              + ISiteExporter.class + ", " + ISiteExporterV2.class);
        }

        pluginsMap.put(name, plugin);
      }
    }

    pluginsSet.addAll(pluginsMap.values());
  }

  /**
   * Does nothing; registered plugins stay in the map and the set.
   */
  public void stop()
  {
  }

  public Set<ExportPlugin> getAllPlugins()
  {
    return pluginsSet;
  }

  /**
   * Builds the file name from the site name and the current milliseconds; for example site "Alpha"
   * at 1700000000000 with extension " csv " gives "Alpha_1700000000000.csv" inside the export
   * directory. The plugin checks here run before the path is built, and export repeats them. The
   * absolute path is returned.
   */
  @Override
  public String exportTitles(int siteId, List<DistributionStatus> statuses) 
      throws SiteExportException
  {
    DistributionSite distSite = getDistributionSite(siteId);
    
    String exportDir = null;
    // The directory comes from the site's export configuration under the same key that start
    // appends to every plugin's parameter list.
    if(distSite.getExportConfParams() != null)
      exportDir = (String) distSite.getExportConfParams().get(EXPORT_DIR);
      
    if(exportDir == null)
      throw new SiteExportException("Export directory is not defined for this site");
    
    if(!isValidExportDirectory(exportDir))
      throw new SiteExportException("Export directory defined for this site is not a valid directory");
    
    String exportPluginName = distSite.getExportPluginName();
    if (exportPluginName == null)
    {
      throw new SiteExportException("Export Plugin is not defined for this Site"); 
    }
    ExportPlugin plugin = pluginsMap.get(exportPluginName);
    if(plugin == null)
    {
      throw new SiteExportException("Configured Export Plugin is not found");
    }
    
    String fileExtension = plugin.getFileExtension();
    String fileName = distSite.getName() + "_" + System.currentTimeMillis();
    if(fileExtension != null && fileExtension.trim().length() > 0)
    {
      fileName += "." + fileExtension.trim();
    }
    String filePath = new File(exportDir, fileName).getAbsolutePath();
    
    export(distSite, statuses, filePath);
    
    return filePath;
  }

  /**
   * With a caller-supplied path, the export directory lookup and validity checks are skipped.
   */
  @Override
  public void exportTitles(int siteId, List<DistributionStatus> statuses, 
      String filePath) throws SiteExportException
  {
    export(getDistributionSite(siteId), statuses, filePath);
  }
  
  /**
   * Because this method declares no exceptions, SiteExportException must be unchecked; it is
   * thrown for an unknown id or a site that is not a distribution site.
   */
  private DistributionSite getDistributionSite(int siteId)
  {
    Site site = siteManager.getSite(siteId);
    if (site == null)
    {
      throw new SiteExportException("No site found for id: " + siteId);
    }
    if(site.getType() != SiteType.DISTRIBUTION)
    {
      throw new SiteExportException("Can export Distribution Site titles only");
    }
    return (DistributionSite)site;
  }
  
  private void export(DistributionSite distSite, List<DistributionStatus> statuses,
      String filePath)
  {
    // Statuses are checked before the plugin lookup, so a null or empty list fails even for a site
    // without a plugin.
    if (statuses == null || statuses.isEmpty())
    {
      throw new SiteExportException("Statuses cannot be null or empty");
    }
    
    String exportPluginName = distSite.getExportPluginName();
    if (exportPluginName == null)
    {
      throw new SiteExportException("Export Plugin is not defined for this Site"); 
    }
    ExportPlugin plugin = pluginsMap.get(exportPluginName);
    if(plugin == null)
    {
      throw new SiteExportException("Configured Export Plugin is not found");
    }

    // Any version other than 1 or 2 throws a SiteManagementException rather than a
    // SiteExportException.
    if (plugin.getVersion() == 1)
    {
      exportV1(plugin, distSite, statuses, filePath);
    }
    else if (plugin.getVersion() == 2)
    {
      exportV2(plugin, distSite, statuses, filePath);
    }
    else
    {
      throw new SiteManagementException("Export Plugin version " + plugin.getVersion()
          + " is unexpected and not supported.");
    }
  }

  /**
   * A fresh exporter is created through the class's no-argument constructor for each export, and
   * its parameters are set before exportTitles is called.
   */
  private void exportV1(ExportPlugin plugin, DistributionSite distSite,
      List<DistributionStatus> statuses, String filePath)
  {
    ISiteExporter exporter = null;
    try
    {
      exporter = (ISiteExporter) plugin.getExporterClass().newInstance();
    }
    catch (Exception e)
    {
      throw new SiteManagementException("Unable to instantiate the exporter class: "
          + plugin.getExporterClass() + " of plugin: " + plugin.getName(), e);
    }
    
    // Titles are filtered in memory from the site entity, not queried per status as in exportV2.
    Set<DistributionSiteTitle> siteTitles = getSiteTitles(distSite, statuses);
    
    exporter.setParams(distSite.getExportConfParams());
    exporter.exportTitles(distSite, siteTitles, filePath);
  }

  /**
   * Titles are fetched from the site manager once per status, in list order, so the output is
   * grouped by status; a status listed twice writes its titles twice. A null list for a status is
   * skipped.
   */
  private void exportV2(ExportPlugin plugin, DistributionSite distSite,
      List<DistributionStatus> statuses, String filePath)
  {
    ISiteExporterV2 exporter = null;
    try
    {
      exporter = (ISiteExporterV2) plugin.getExporterClass().newInstance();
    }
    catch (Exception e)
    {
      throw new SiteManagementException("Unable to instantiate the exporter class: "
          + plugin.getExporterClass() + " of plugin: " + plugin.getName(), e);
    }
    
    exporter.setParams(distSite.getExportConfParams());
    exporter.setSite(distSite);
    
    // The file is created here and closed only through protectedClose in the finally block, after
    // the footer is written or after a failure.
    CloseProtectedStream writer = null;
    try
    {
      writer = new CloseProtectedStream(new FileOutputStream(filePath));
      
      exporter.writeHeader(writer);
      
      for(DistributionStatus status : statuses)
      {
        List<DistributionSiteTitle> dsts = 
            siteManager.getDistributionSiteTitlesBySiteAndStatus(distSite.getId(), status);
        if(dsts != null)
        {
          for(DistributionSiteTitle dst: dsts)
          {
            exporter.writeTitle(dst, writer);
          }
        }
      }
      
      exporter.writeFooter(writer);
    }
    catch (IOException e)
    {
      throw new SiteManagementException("Error in writing to the file: " 
          + filePath, e);
    }
    finally
    {
      try
      {
        // If closing fails, the exception thrown here replaces any write exception that is already
        // propagating.
        if(writer != null) writer.protectedClose();
      }
      catch (IOException e)
      {
        throw new SiteManagementException("Error in closing the file: " 
            + filePath, e);
      }
    }
  }
  
  /**
   * A title is kept if its status equals any requested status; the break stops the inner loop at
   * the first match, and the set holds each title once. A site with no title collection yields an
   * empty set.
   */
  private Set<DistributionSiteTitle> getSiteTitles(DistributionSite distSite,
      List<DistributionStatus> statuses)
  {
    Set<DistributionSiteTitle> filteredTitles = new HashSet<DistributionSiteTitle>();
    
    if(distSite.getDistributionSiteTitles() == null)
      return filteredTitles;
    
    for (DistributionSiteTitle dst : distSite.getDistributionSiteTitles())
    {
      for (DistributionStatus status : statuses)
      {
        if (dst.getStatus().equals(status))
        {
          filteredTitles.add(dst);
          break;
        }
      }
    }
    
    return filteredTitles;
  }
  
  /**
   * True only for a non-empty path that names an existing directory; whether it is writable is not
   * checked.
   */
  private boolean isValidExportDirectory(String exportDir)
  {
    boolean isValidExportDirectory = false;
    
    if(exportDir != null && !exportDir.isEmpty())
    {
      File file = new File(exportDir);
      if(file.exists() && file.isDirectory())
      {
        isValidExportDirectory = true;
      }
    }
    
    return isValidExportDirectory;
  }
}
