package com.sysavio.workflow.util;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class provides Workflow system and Settop system wide configuration property
 * management functionality.
 *  
 */
public class ApplicationProperties extends Properties
{
	private static final long serialVersionUID = -2440412148987996833L;

	private static final Logger logger = Logger.getLogger(ApplicationProperties.class);
	
	// The classpath location of the default application properties
	private static final String PROPERTIES_FILE_PATH = "/application.properties";
	
	private static final String URL_CONFIG_FILENAME = "url-config.xml";
	
	private static final String WORKFLOW_FOLDER_NAME = "workflow";
	
	private static final String LIB_DIR = "lib";
	
	private static final String CONF_DIR = "conf";
	
	// Please note that this class employs the Singleton design pattern
	private static ApplicationProperties m_Instance;
	
	/**
	 * Default constructor
	 */
	private ApplicationProperties() throws InvalidPropertiesFormatException, IOException
	{
		super();
		
		// Load the properties first from the internal application.properties file
		loadProperties();
		
		// Also create the configuration folder based on the configured value
		createConfigPathFolder();
	}

	/**
	 * Get a handle to the singleton of this class
	 * 
	 * @return the singleton instance
	 * @throws IOException 
	 * @throws InvalidPropertiesFormatException 
	 */
	public synchronized static ApplicationProperties getInstance() throws InvalidPropertiesFormatException, IOException
	{
		// getInstance is synchronized, so the properties load once. If the constructor throws, the
		// instance stays null and the next call retries.
		if (m_Instance == null)
		{
			m_Instance= new ApplicationProperties();	
		}
		return m_Instance;
	}
	
	/**
	 * Load the default application.properties file. This will be the fallback source of
	 * properties in case the Neptune Configuration Service is not available.
	 * 
	 * @throws InvalidPropertiesFormatException 
	 * @throws IOException 
	 */
	private void loadProperties() throws InvalidPropertiesFormatException, IOException
	{
		InputStream inStream = getClass().getResourceAsStream(PROPERTIES_FILE_PATH);
		// loadFromXML reads the XML properties format, not key=value text. A missing resource
		// gives a null stream, which this call does not accept.
		loadFromXML(inStream);
		
		IConfigurationService configReaderService = (IConfigurationService)ServiceRegistry.getDefault().lookup("Configuration Admin");
		// Without the configuration service, only the bundled values are used, and none of the
		// paths below are set.
		if (configReaderService == null)
		{
			// Fallback to internal defaults
			return;
		}
		else
		{
			// Set the Workflow.install.dir to the installation directory
			String dir = configReaderService.getInstallDirectory();
			String workflowroot = dir + File.separator + WORKFLOW_FOLDER_NAME;
			// The paths below override any bundled values for the same keys.
			setProperty("install.dir", workflowroot);
		
			// Set the full path to the folder that contains the client classes JARs (i.e. Adaptor JARs)
			setProperty("clientClassesDirectory", workflowroot + File.separator + LIB_DIR);

			// Set the full path to the Workflow system configuration directory
			setProperty("WorkflowApp.ConfigPath", dir  + File.separator + CONF_DIR + File.separator + WORKFLOW_FOLDER_NAME);

			// Retrieve the URL configuration file and read the properties from it.
			File urlConfigFile = configReaderService.getFile(WORKFLOW_FOLDER_NAME, URL_CONFIG_FILENAME);
			
			Map<String, String> urlProperties = URLConfigReader.read(urlConfigFile);
			for (String urlKey : urlProperties.keySet())
			{
				// Values from url-config.xml are applied last, so they win over both the bundled
				// and the computed values for the same key.
				setProperty(urlKey, urlProperties.get(urlKey));
			}
			
		}
	}
	
	private void createConfigPathFolder()
	{
		// This runs after loadProperties, so the computed configuration path is used when the
		// service is present.
		String configPath = getProperty(ApplicationPropertyKeys.WFS_CONFIG_PATH);
		if ((configPath != null) && (configPath.trim().length() > 0))
		{
			File file = new File(configPath);
			try
			{
				if (!file.exists())
				{
					// The result of mkdirs is not checked, so the debug line below is logged even
					// when the folder was not created.
					file.mkdirs();
				}		
				logger.debug("The Workflow System configuration folder: " + file.getAbsolutePath() + " exists.");
			}
			catch (Exception ex)
			{
				String msg = "Failed to create the Workflow System configuration folder: " + file.getAbsolutePath();
				logger.error(msg, ex);
			}
		}
		else
		{
			String msg = "The Workflow System configuration folder is not configured in the Application Properties, please enter a value for key: " + ApplicationPropertyKeys.WFS_CONFIG_PATH;
			logger.warn(msg);
		}
	}
}
