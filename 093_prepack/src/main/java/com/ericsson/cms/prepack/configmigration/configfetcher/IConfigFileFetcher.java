package com.ericsson.cms.prepack.configmigration.configfetcher;

import com.ericsson.cms.prepack.configmigration.po.ConfigurationType;

import java.io.File;
import java.util.List;

/**
 * To Fetch the config files for the given config type from perticular location pre-spicified for every config type.
 *
 */
public interface IConfigFileFetcher{
    
    /**
     * Returns the files stored at the location set aside for the given config type.
     */
    List<File> fetchConfigFiles(ConfigurationType configType);
    
}
