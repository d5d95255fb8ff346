package com.ericsson.cms.sites.monitoring.config;

/**
 * Represents a plugin configuration.
 */
public interface PluginConfiguration {
  /**Gets the ID of this plugin configuration.*/
  String getConfigurationId();
}
