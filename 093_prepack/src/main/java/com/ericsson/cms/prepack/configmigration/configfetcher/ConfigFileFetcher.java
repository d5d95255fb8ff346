/*
 * Lists the plain files, not subdirectories, that sit directly in the directory the destination
 * resolver returns for a configuration type. The resolver is given through the setter and must be
 * set before fetchConfigFiles is called.
 */
package com.ericsson.cms.prepack.configmigration.configfetcher;

import com.ericsson.cms.prepack.configmigration.configtransformer.IConfigDestinationResolver;
import com.ericsson.cms.prepack.configmigration.po.ConfigurationType;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.List;

public class ConfigFileFetcher implements IConfigFileFetcher{
    
    private IConfigDestinationResolver configDestDesolver;

    @Override
    public List<File> fetchConfigFiles(ConfigurationType configType){        
        // The resolver's path string becomes a File, and listFiles applies the filter, so only the
        // top level is scanned. Arrays.asList returns a fixed-size list backed by the array, so
        // callers cannot add or remove entries.
        return Arrays.asList(new File(getConfigDestDesolver().getDestinationForConfigType(configType)).listFiles(
        new FileFilter() {           
            @Override
            public boolean accept(File file) {
                return !file.isDirectory();
            }
        }));
    }

    public IConfigDestinationResolver getConfigDestDesolver() {
        return configDestDesolver;
    }

    public void setConfigDestDesolver(IConfigDestinationResolver configDestDesolver) {
        this.configDestDesolver = configDestDesolver;
    }   

}
