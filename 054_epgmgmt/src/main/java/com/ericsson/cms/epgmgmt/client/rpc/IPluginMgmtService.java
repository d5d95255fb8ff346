package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.client.model.UIEpgFormatResult;
import com.ericsson.cms.epgmgmt.client.model.UIPluginMgmtResult;
import com.ericsson.cms.epgmgmt.client.model.UIPluginResult;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 *  The Interface for Plugin Management
 */
@RemoteServiceRelativePath("epgManagerService")
public interface IPluginMgmtService extends RemoteService {
	
	/**
	 * list plugins
	 *
	 * @return the UI plugin result
	 * @throws NeptuneException the neptune exception
	 */
	public UIPluginResult listPlugin() throws NeptuneException;
	
	/**
	 * Uninstall plugin
	 *
	 * @param pluginName the plugin name
	 * @return the plugin result
	 * @throws NeptuneException the neptune exception
	 */
	public UIPluginMgmtResult uninstallPlugin(String pluginName) throws NeptuneException;
	
	/**
	 * activiate plugin
	 *
	 * @param id the id
	 * @return the plugin result
	 * @throws NeptuneException the neptune exception
	 */
	public UIPluginMgmtResult activiatePlugin(String id) throws NeptuneException;
	
	/**
	 * deactivate plugin
	 *
	 * @param id the id
	 * @return the plugin result
	 * @throws NeptuneException the neptune exception
	 */
	public UIPluginMgmtResult deactivatePlugin(String id) throws NeptuneException;
	
	/**
	 * check plugin
	 *
	 * @param pluginName the plugin name
	 * @return the plugin result
	 * @throws NeptuneException the neptune exception
	 */
	public UIPluginMgmtResult checkPlugin(String pluginName) throws NeptuneException;
	 
	
	/**
	 * get plugin info
	 *
	 * @return the plugin info
	 */
	public UIEpgFormatResult getPluginInfo();
	
	
	/**
	 * Install Plugin
	 *
	 * @param file the file
	 * @param epgProviderId the epg provider id
	 * @param format the format
	 * @return the string
	 */
	public String installPlugin(String file, String epgProviderId, UIEpgFormat format);
	
	
	/**
	 * get plugin format
	 *
	 * @param epgProviderId the epg provider id
	 * @param epgFormat the epg format
	 * @return the plugin format
	 */
	public UIEpgFormat getPluginFormat(String epgProviderId, String epgFormat);
	
	/**
	 * get plugin formats by name and type
	 *
	 * @param epgFormat the epg format
	 * @param epgProviderId the epg provider id
	 * @return the plugin format by name type
	 */
	public List<UIEpgFormat> getPluginFormatByNameType(String epgFormat, String epgProviderId);
	
	
}
