package com.ericsson.cms.sites.monitoring.config;

/**
 * Defines the contract for status plugin configuration details.
 */
public interface IStatusPluginConfiguration extends PluginConfiguration {
   /**Gets or sets the polling interval.*/
    long getPollInterval();
    /**
     * The value is in milliseconds, because SingleTaskTimer passes it straight to Thread.sleep.
     */
    void setPollInterval(long value);
    /**Gets or sets the endpoint URL.*/
    String getEndpointUrl();
    void setEndpointUrl(String value);
    /**
     * {@inheritDoc}
     */
    @Override
    String getConfigurationId();
    /**
     * The id keys the configuration maps and the cluster map, and it must match the query thread's
     * id for a file to be applied.
     */
    void setConfigurationId(String value);
    /**Gets or sets the Name of this plugin configuration.*/
    String getConfigurationDisplayName();
    void setConfigurationDisplayName(String value);
    
    /**Gets or sets the tenantId.*/
    String getTenantId();
    void setTenantId(String value);

    /**Gets or sets the NTLM account of the MediaRoom web services (optional).*/
    String getMediaRoomWSUserName();
    void setMediaRoomWSUserName(String value);
    String getMediaRoomWSPassword();
    void setMediaRoomWSPassword(String value);
    String getMediaRoomWSDomain();
    void setMediaRoomWSDomain(String value);
}
