package com.ericsson.cms.sites.monitoring.config;

import java.io.Reader;

/**
 * Parser that provides a mechanism for parsing configuration parameters from a specified location storing the parameters based on a known format.
 */
public interface IPluginConfigurationParser<T extends PluginConfiguration> {
  /**
   * Parses the configuration stored in the specified string.
   *
   * @param configString
   *        A string containing the configuration.
   * @return
   *        The specific configuration instance parsed from the string.
   * @throws
   *        ConfigurationException if the .properties syntax is not valid.
   */
  T parseConfig(String configString) throws ConfigurationException;

  /**
   * Parses the configuration stored in the specified reader.
   *
   * @param reader
   *        The reader from which to read the configuration.
   * @return
   *        The specific configuration instance parsed from the .properties file.
   * @throws
   *        ConfigurationException if the .properties syntax is not valid.
   */
  T parseConfig(Reader reader) throws ConfigurationException;
}
