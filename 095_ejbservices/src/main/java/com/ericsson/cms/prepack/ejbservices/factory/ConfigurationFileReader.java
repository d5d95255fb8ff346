package com.ericsson.cms.prepack.ejbservices.factory;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Static helper that reads a factory config file as one string.
 */
public class ConfigurationFileReader {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ConfigurationFileReader.class));
    
	private ConfigurationFileReader() {
		
	}
	
	/**
	 * Returns the file content without surrounding white space, or null when the file is missing,
	 * blank or cannot be read. A read error is logged, not thrown.
	 */
	public static String readConfigFile(String filePath) {
		// Look to see if the config file exists
		String factoryClassNameFromConfig = null;
		File configFile = new File(filePath);
		if (configFile.exists()) {
		    try {
                // Reads the full text with the platform default charset; a trailing line break is
                // trimmed off the class name, and a blank file counts as none.
                factoryClassNameFromConfig = StringUtils.trimToNull(FileUtils.readFileToString(configFile));
            } catch (IOException e) {
               logger.error("Error reading from file: " + configFile, e);
            }   
		}
		return factoryClassNameFromConfig;
	}
}
