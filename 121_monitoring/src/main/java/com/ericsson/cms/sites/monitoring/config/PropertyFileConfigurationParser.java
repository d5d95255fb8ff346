package com.ericsson.cms.sites.monitoring.config;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Properties;

/**
 * Provides a mechanism specific to parsing configuration files stored in .properties format.
 */
public abstract class PropertyFileConfigurationParser<T extends IStatusPluginConfiguration> implements IPluginConfigurationParser {
    
  /**
   * Parses the configuration stored in the specified string.
   *
   * @param configString
   *        A string containing the configuration.
   * @return
   *        The configuration parsed from the string.
   * @throws
   *        ConfigurationException if the .properties syntax is not valid.
   */
  public IStatusPluginConfiguration parseConfig(String configString) throws ConfigurationException {
    // This delegates to the Reader overload, so both paths share the same validation.
    StringReader stringReader = new StringReader(configString);
    return parseConfig(stringReader);
  }

  /**
   * Parses the configuration stored in the specified reader.
   *
   * @param reader
   *        The reader from which to read the configuration.
   * @return
   *        The configuration parsed from the .properties file.
   * @throws
   *        ConfigurationException if the .properties syntax is not valid.
   */
  public IStatusPluginConfiguration parseConfig(Reader reader) throws ConfigurationException {
    // Properties.load reads key=value lines and treats lines starting with # or ! as comments.
    // Duplicate keys keep the last value.
    Properties properties = new Properties();
    IStatusPluginConfiguration config = null;
    try {
        // load the properties from the reader.
        properties.load(reader);
        // validating the properties required for the configuration.
        config = validateProperties(properties);
    } catch (IOException e) {
      // I/O errors are wrapped, while validation failures from subclasses pass through unchanged.
      throw new ConfigurationException(e);
    } 
    // Subclasses decide whether a null result is possible; SingleTaskTimer checks for null.
    return config;
  }

  /**
   * Validates the loaded properties and builds the configuration from them.
   */
  protected abstract IStatusPluginConfiguration validateProperties(Properties properties) throws ConfigurationException;
   
}
