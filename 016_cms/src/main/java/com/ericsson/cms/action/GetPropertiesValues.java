/*
 * Copies every entry of a properties file, fetched through RemoteContentNASFileUtil, into jBPM
 * process variables named after the property keys. The file path comes from the process variable
 * whose name is held in PropFilePath. Errors are logged and not rethrown, so the workflow
 * continues with whatever variables were set.
 */
package com.ericsson.cms.action;

import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class GetPropertiesValues implements ActionHandler {
	
	 /** Define constants */
	 private static final long serialVersionUID = 2L;
	 
	 private static final Logger logger = new TitleWoContextLogger(
				Logger.getLogger(GetPropertiesValues.class));
	 
	 /**
	  * Holds the name of the process variable that contains the file path, not the path itself.
	  */
	 private String PropFilePath;	 
	 
	 
	 /**
	    * Loads all properties from the file read through
	    * RemoteContentNASFileUtil and stores them as context variables.
	    *
	    * @param context
	    * @exception Exception
	    */
	 @Override
	 public void execute(ExecutionContext context)
            throws Exception {
		
		 String configFilePath = (String)context.getVariable(PropFilePath);
		 if (configFilePath == null || configFilePath.isEmpty()) {
            logger.warn("The property file path is null or empty");
            return;
         }
		 logger.debug("PropFilePath = " + configFilePath);
		 
		try {
			Properties prop = getProperties(configFilePath);	
			
			// Each key becomes a variable name directly, so a property that shares a name with an
			// existing process variable replaces its value.
			Enumeration<?> item = prop.propertyNames() ;
			while(item.hasMoreElements())
            {
                String key =(String) item.nextElement(); 
                String value = prop.getProperty(key);
                logger.debug("key= " + key + "; value=" + value);
                
                context.setVariable(key, value);  
            }			
		} catch (Exception e)
		{  
			// getProperties has already logged its own failure, so a read error is logged twice.
			logger.error("GetPropertiesValues execute Failed! PropFilePath = " + configFilePath.toString(),e);
	    }
	}
	
	private static Properties getProperties(String configFilePath)
	            throws Exception {

	      Properties prop = new Properties();
	      try{
	            // When the utility reports that the path is not a file, an empty Properties object
	            // is returned and no variable is set.
	            if (RemoteContentNASFileUtil.isFile(configFilePath)){
	            	String content = RemoteContentNASFileUtil.getFileContent(configFilePath);
	            	InputStream inStr = IOUtils.toInputStream(content);
	            	prop.load(inStr);
	                inStr.close();
	           }
	            return prop;

	      } catch (Exception ex) 
	      {
	    	  logger.error("getProperties Failed! PropFilePath = " + configFilePath,ex);
	    	  // Rethrown so that execute stops before copying anything.
	    	  throw ex;
	      }		
	   }
}
