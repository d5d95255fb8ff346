package com.ericsson.cms.epgmgmt.plugin;

import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.exception.PluginFrameworkException;
import com.ericsson.epgmgr.plugin.EPGPluginException;
import com.ericsson.epgmgr.plugin.PluginProperty;

import java.util.List;

import javax.ejb.Local;

import org.apache.camel.Exchange;

/**
 * Local EJB view, so callers must run in the same application and receive arguments by reference,
 * not by copy.
 */
@Local
public interface IEPGPluginManager {

    /**
     * Execute the EPG provider plug-in based on the provided input parameter
     * 
     * The exchange input parameter should provide the exchange.PROVIDER_ID
     * 
     * Based on the provider ID the required plug-in will be identified and executed The new exchange will contain all other required parameters
     * 
     * @param exchange the input message for the plug-in to process
     * @param pluginType the plug-in finger print. Agreed fingerprint is: "inputformat-outputformat"
     * @throws PluginFrameworkException when generic plug-in framework exception occur
     * @throws EPGPluginException when generic plug-in exception occur
     */
    public void executePluginForProvider(Exchange exchange, String pluginType) throws PluginFrameworkException, EPGPluginException;

    /**
     * Execute the EPG publisher plug-in based on the provided input parameter
     * 
     * The exchange input parameter should provide the exchange.PUBLISHER_ID
     * 
     * Based on the publisher ID the required plug-in will be identified and executed The new exchange will contain all other required parameters
     * 
     * @param exchange the input message for the plug-in to process
     * @param pluginType the plug-in finger print. Agreed fingerprint is: "inputformat-outputformat"
     * @throws PluginFrameworkException when generic plug-in framework exception occur
     * @throws EPGPluginException when generic plug-in exception occur
     */
    public void executePluginForPublisher(Exchange exchange, String pluginType) throws PluginFrameworkException, EPGPluginException;

    /**
     * Returns the EPG formats known to the plug-in framework, whether used by providers or by
     * publishers.
     */
    public List<EpgFormat> getAllConfiguredEpgFormats();

    public List<EpgFormat> getAllProvidersEpgFormats();

    public List<EpgFormat> getAllPublishersEpgFormats();

    /**
     * Properties are looked up by EPG format id, so the id must belong to a configured format;
     * lookup failures surface as EPGPluginException.
     */
    public List<PluginProperty> getProperties(long epgFormatId) throws EPGPluginException;

    /**
     * 
     * Validates the provider properties by calling the corresponding method in the Plugin
     * 
     * @param provider
     * @return result from the Plugin's validateProperties method
     */
    public List<PluginProperty> validateProviderProperties(Provider provider) throws EPGPluginException;

    /**
     * 
     * Validates the publisher properties by calling the corresponding method in the Plugin
     * 
     * @param publisher
     * @return result from the Plugin's validateProperties method
     */
    public List<PluginProperty> validatePublisherProperties(Publisher publisher) throws EPGPluginException;

    /**
     * Interrupt threads that might be waiting for message processing with that job name. Threads will stop their execution and the message processing
     * will be stopped
     * 
     * @param jobName job name
     */
    public void interruptRunningJob(String jobName);

}
