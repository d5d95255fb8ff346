package com.ericsson.cms.epgmgmt.plugin;

import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.exception.PluginFrameworkException;
import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.PluginProperty;

import java.util.List;

import javax.ejb.Local;

import org.apache.camel.Exchange;

/**
 * Interface for managing EPG plug-ins.
 * 
 */
@Local
public interface IEPGPluginManager {

	/**
	 * Executes the given plugin on the given exchange data.
	 * 
	 * @param exchange
	 *            - The exchange containing the EPG data.
	 * @param epgFormatName
	 *            - The name of the EPG format to be used during the EPG
	 *            data processing.
	 * @throws PluginFrameworkException
	 *             - When the operation could not be performed because EPG
	 *             Metadata data could not be retrieved from data source.
	 * @throws EPGPluginException
	 *             - When the operation could not be performed because some
	 *             errors occurred.
	 */
	public void executePluginForProvider(Exchange exchange, String epgFormatName)
			throws PluginFrameworkException, EPGPluginException;

	/**
	 * Executes the given plugin on the given exchange data.
	 * 
	 * @param exchange
	 *            - The exchange containing the EPG data.
	 * @param epgFormatName
	 *            - The name of the EPG format to be used during the EPG
	 *            data processing.
	 * @throws PluginFrameworkException
	 *             - When the operation could not be performed because EPG
	 *             Metadata data could not be retrieved from data source.
	 * @throws EPGPluginException
	 *             - When the operation could not be performed because some
	 *             errors occurred.
	 */
	public void executePluginForPublisher(Exchange exchange,
			String epgFormatName) throws PluginFrameworkException,
			EPGPluginException;

	/**
	 * Executes the plugin corresponding to the given EPG Format identifier.
	 * 
	 * @param epgFormatId
	 *            - The EPG Format identifier.
	 * @param filePath
	 *            - The path of the EPG data to be processed by the plugin.
	 * @param type
	 * 	          - The format used when the EPG data is processed by the plugin.
	 * @throws EPGPluginException
	 *             - When the operation could not be performed because some
	 *             errors occurred.
	 */
	public void execute(long epgFormatId, String filePath, String type)
			throws EPGPluginException;

	/**
	 * @return The EPG formats associated with a provider as a list of
	 *         EPGFormat.
	 */
	public List<EpgFormat> getAllProvidersEpgFormats();

	/**
	 * @return The EPG formats associated with a publisher a list of EPGFormat.
	 */
	public List<EpgFormat> getAllPublishersEpgFormats();

	/**
	 * @return All configured epg formats.
	 */
	public List<EpgFormat> getAllConfiguredEpgFormats();

	/**
	 * Provides an overview about the provided plugin and available options from
	 * it.
	 * 
	 * @param epgFormatId
	 *            - The EPG Format identifier associated with the plugin.
	 * @return A string containing available options from the plugin.
	 * @throws EPGPluginException
	 *             - When the operation could not be performed because some
	 *             errors occurred.
	 */
	public String getPluginInfo(long epgFormatId) throws EPGPluginException;

	/**
	 * Returns the EPG plug-in properties for a given EPG Format identifier from
	 * D.B.
	 * 
	 * @param epgFileFormatID
	 *            - The EPG format identifier.
	 * @return The EPG plug-in properties.
	 * @throws EPGPluginException
	 *             - If some errors appeared during the method execution.
	 */
	public List<PluginProperty> getProperties(long epgFileFormatID)
			throws EPGPluginException;

	/**
	 * Save specific information corresponding to a plugin in the data source.
	 * 
	 * @param epgFileFormatID
	 *            - The EPG format identifier whose property will be saved.
	 * @param properties
	 *            - The EPGPluginProperties to be saved.
	 * @return True when the properties have been saved successfully; false,
	 *         otherwise.
	 * @throws EPGPluginException
	 *             - When the operation could not be performed because some
	 *             errors occurred.
	 */
	public boolean saveProperties(long epgFileFormatID,
			List<PluginProperty> properties) throws EPGPluginException;

}
