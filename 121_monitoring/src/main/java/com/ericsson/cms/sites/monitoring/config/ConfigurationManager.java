package com.ericsson.cms.sites.monitoring.config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Generic provider that is responsible for getting all plugin configuration info converted into domain objects.
 */
public class ConfigurationManager<T extends PluginConfiguration> {

  private static final Logger logger = Logger.getLogger(ConfigurationManager.class.getName());
  /**
   * These paths are remembered for the life of this manager, so each file is parsed at most once.
   * Later edits to a file are not picked up here.
   */
  private List<String> filesRead = new ArrayList<String>();

  /**
   * @param configDirectory
   * The directory holding the .properties configuration files. It must point to an
   * existing location of the filesystem.
   * @param configParser
   * The parser used to read each configuration file.
   * @return
   * The configurations read from files not read before, keyed by configuration id.
   * @throws ConfigurationException
   * Throws this exception if the directory does not exist.
   */
  public synchronized Map<String, T> configure(File configDirectory, IPluginConfigurationParser<T> configParser) throws ConfigurationException {
    Map<String, T> configurations = new HashMap<String, T>();
    if (configDirectory != null && configDirectory.exists()) {
      /*
       * search for properties files inside the configDirectory 
       */
      File[] files = configDirectory.listFiles(new FilenameFilter() {
        public boolean accept(File dir, String name) {
          // This is a regular expression, so the dot before "properties" matches any character; a
          // name such as "xproperties" with a one-letter prefix also passes.
          return name.matches(".*.properties");
        }
      });

      /*
       *  Process each properties file from the search results on the configDirectory
       */
      for (File file : files) {
        T config = null;
        String filePath = file.getAbsolutePath();
        String key;

        /*
         * skip files that have already been read
         */
        if (!filesRead.contains(filePath)) {
          // add the filesystem path to the list
          filesRead.add(filePath);

          logger.info(String.format("Reading config file: %s", file.getPath()));

          Reader reader = null;
          try {
            reader = new FileReader(file);
            config = configParser.parseConfig(reader);
            key = config.getConfigurationId();
            // If two files share a configuration id, the later one read overwrites the earlier.
            // Directory listing order is not defined.
            configurations.put(key, config);
          } catch (FileNotFoundException e) {
            throw new ConfigurationException(e);
          } finally {
            if (reader != null) {
              try {
                reader.close();
              } catch (IOException e) {
              }
            }
          }

        }

      }
    } else {
      String msg = String.format("Config Directory: '%s' Could not be found", configDirectory);
      throw new ConfigurationException(msg);
    }
    return configurations;
  }

}
