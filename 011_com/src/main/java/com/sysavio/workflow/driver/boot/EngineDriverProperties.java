package com.sysavio.workflow.driver.boot;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.util.ApplicationProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The EngineDriverProperties is the representation of the engine driver
 * Properties file that is used by the Workflow Application.
 * 
 */
public class EngineDriverProperties extends Properties 
{
	/** Serialization version. */
	private static final long serialVersionUID = 1991050875737707033L;
	/** The name of the Engine Driver Properties file. */
	private static final String DRIVER_PROPERTIES_FILE = "engineDriver.properties";
	/** The name of the Properties folder. */
	private static final String WORKFLOW_FOLDER_NAME = "workflow";
	
	/** The full path of the Engine Driver Properties file. */
	private String filePath;
		
    /** Logger through which messages are to be logged. */
    private static final Logger logger = Logger.getLogger(EngineDriverProperties.class);

	/**
	 * Reads the configuration path from the Application Properties and loads the
	 * Engine Driver Properties file found there, creating the file if it does
	 * not exist yet.
	 */
	public EngineDriverProperties() 
	{
		// Read the location of the configuration path from the WorkflowApp.
		String configPath = null;

		// An IOException here leaves configPath null, so filePath stays null and no file is read
		// or written.
		try 
		{
			ApplicationProperties properties = ApplicationProperties.getInstance();
			configPath = properties.getProperty("WorkflowApp.ConfigPath");
			// Check that we have a configPath.
			if (configPath != null) 
			{
				// Remove any surrounding blanks from the path.
				configPath = configPath.trim();
			}
		}
		catch (IOException ioe) 
		{
			String msg = "Cannot store: " + DRIVER_PROPERTIES_FILE + ", failed to read the Application Properties " +
				"and read value for key: " + "WorkflowApp.ConfigPath";
			EngineDriverProperties.logger.error(msg, ioe);
		}
		
		// Check that we have a configPath.
		if (configPath != null && configPath.length() > 0) 
		{
			// Use the config path but with the new filename.
			this.filePath = configPath + File.separator + DRIVER_PROPERTIES_FILE;
			
			
			// The file path comes from the configuration service, but save() and load() use
			// filePath built from the config path, so both must name the same location.
			IConfigurationService configReaderService = (IConfigurationService) ServiceRegistry.getDefault()
																			.lookup("Configuration Admin");

			// Get the properties folder from the config file service.
			File driverPropertiesFile = configReaderService.getFile(WORKFLOW_FOLDER_NAME, DRIVER_PROPERTIES_FILE);	
			EngineDriverProperties.logger.debug("The Driver Properties File: " + driverPropertiesFile.getAbsolutePath());
						
            // If the file does not exist on the destination 
            // then create it.
			if (!driverPropertiesFile.exists()) 
			{
			    // Write out the current properties.
			    try 
			    {
			        // On the first run the file is written from an empty property set, which gives
			        // a blank file to fill in later.
			        this.save();
			    }
			    catch (Exception ex) 
			    {
			        logger.error("Failed to write properties to the Engine Driver Properties file: " 
			            + this.getPropertiesFilePath(), ex);
			    }
			}
			// else Simply load the properties.
			else 
			{
			     // Attempt to read the existing Engine Driver Properties.
			     try
			     {
			         // A load failure leaves the map empty; callers then get null for every key
			         // except "driver.properties.file".
			         this.load();
			     }
			     catch (Exception ex) 
			     {
			         logger.error("Failed to read any existing Engine Driver Properties file: " 
			             + this.getPropertiesFilePath() + ", using default property values.", ex);
			     }
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.Properties#getProperty(java.lang.String)
	 */
	@Override
	public String getProperty(String key)
	{
		// This key is virtual: it returns the backing file path and is never stored in the map or
		// written to the file.
		if ("driver.properties.file".equals(key))
		{
			return (this.filePath);
		}
		else
		{
			return (super.getProperty(key));
		}
	}
	
	/**
	 * Localization to load the properties from the associated file.
	 * 
	 * @throws IOException if failure to load the file
	 */
	private synchronized void load() throws IOException 
	{
	    InputStream inStream = null;
	    try
	    {
	        inStream = new FileInputStream(new File(this.filePath));
	        this.load(inStream);
	    }
	    finally
	    {
	        // If the inStream was used then close it.
	        if (inStream != null)
	        {
	            try
	            {
	                inStream.close();
	            }
	            catch (Exception ex1)
	            {
	                logger.warn("Failed to close the Engine Driver Properties File Stream.", ex1);
	            }
	        }
	    }
	}
	
	/**
	 * Wrapper around the Properties save method to store the current properties
	 * into an associated file.
	 * 
	 * @throws IOException if failed to write to the properties file.
	 */
	private synchronized void save() throws IOException 
	{
	    OutputStream out = null;
	    try
	    {
	        out = new FileOutputStream(new File(this.filePath));
	        // A null comment writes only the timestamp header line that Properties.store always
	        // adds.
	        this.store(out, null);
	    }
	    finally
	    {
	        // Close the opened file stream.
	        if (out != null)
	        {
	            try
	            {
	                out.close();
	            }
	            catch (Exception ex1)
	            {
	                logger.warn("Failed to close the Engine Driver Properties File Stream.", ex1);
	            }
	        }
	    }
	}
	
	/**
	 * @return the full path and filename of the properties file that 
	 * 		is the source/destination of the properties.
	 */
	private String getPropertiesFilePath()
	{
		return (this.filePath);
	}
}
