/*
 * Reads the ui.properties file from the site configuration directory, found through the local
 * configuration service, and returns its entries as server info key/value pairs.
 */
package com.ericsson.cms.sites.ui.server.util;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.infoprovider.IServerInfoProvider;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.util.PropertyFileReader;

import java.io.File;
import java.util.Map;

public class UIPropertyReader implements IServerInfoProvider {
    
    private static String CONFIG_DIR = "site";
    private static String CONFIG_FILE_NAME = "ui.properties";
    
    @Override
    public Map<String, String> getInfo() {
	 // The service is looked up and the file read again on every getInfo call, with nothing cached
	 // between calls.
	 IConfigurationService configReaderService = InjectionUtil.injectInstance("cms/ConfigurationService/local",
		    IConfigurationService.class);
	 File uiConfig = configReaderService.getFile(CONFIG_DIR, CONFIG_FILE_NAME);
	 return PropertyFileReader.readProperties(uiConfig);
	
	 
    }
}
