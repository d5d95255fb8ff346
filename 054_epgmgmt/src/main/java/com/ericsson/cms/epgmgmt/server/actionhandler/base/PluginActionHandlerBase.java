/*
 * Abstract base for plugin handlers that holds four Spring-injected services and adds one helper.
 * findLatestActiveEPGFormat asks the metadata manager for every EPG format matching a name and
 * type. It then hands that list to a fresh PluginFilter to pick the latest active one. The helper
 * depends on setMetadataManager having run first.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler.base;

import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.plugin.IEPGPluginManager;
import com.ericsson.cms.epgmgmt.plugin.PluginFilter;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.service.IPluginPropertyManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class PluginActionHandlerBase {
  /**
   * Protected, unlike the other fields, so subclasses may use it directly as well as through the
   * getter.
   */
  protected IEPGPluginManager epgPluginManager;
  private IPluginPropertyManager pluginManager;
  private IEPGMetadataManager metadataManager;
  private ITaskManager taskManager;

  public IPluginPropertyManager getPluginManager() {
    return pluginManager;
  }

  @Autowired
  public void setPluginManager(IPluginPropertyManager pluginManager) {
    this.pluginManager = pluginManager;
  }

  public IEPGPluginManager getEpgPluginManager() {
    return epgPluginManager;
  }

  @Autowired
  public void setEpgPluginManager(IEPGPluginManager epgPluginManager) {
    this.epgPluginManager = epgPluginManager;
  }

  public IEPGMetadataManager getMetadataManager() {
    return metadataManager;
  }

  @Autowired
  public void setMetadataManager(IEPGMetadataManager metadataManager) {
    this.metadataManager = metadataManager;
  }

  public ITaskManager getTaskManager() {
	return taskManager;
  }

  @Autowired
  public void setTaskManager(ITaskManager taskManager) {
	this.taskManager = taskManager;
  }

  protected EpgFormat findLatestActiveEPGFormat(String formatName, String type) {
    List<EpgFormat> formats = metadataManager.getEpgFormatDetailsbyNameType(formatName, type);
    // A new PluginFilter is built on each call, so no filter state carries over between lookups.
    return new PluginFilter().filterLatestActiveFormat(formats);
  }
}
