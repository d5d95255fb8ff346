/*
 * Reads single property values from properties files named by path, through one shared instance.
 * getProperty asks the inherited getObject for the Properties of a path, and createObjectLoader
 * gives the base class, for that path, a PropertiesFileLoader whose file is exactly that path.
 */
package com.ericsson.cms.prepack.common.util.fileset;

import com.ericsson.cms.prepack.common.util.ModificationDetectableFileLoader;
import com.ericsson.cms.prepack.common.util.ModificationDetectableFileSet;
import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.ericsson.cms.prepack.common.util.PropertiesFileLoader;

import java.io.File;
import java.util.Properties;

/**
 * Cache service of resource file
 */
public class ResourcePropertiesFileSet extends ModificationDetectableFileSet<Properties>{

    private static final ResourcePropertiesFileSet INSTANCE = new ResourcePropertiesFileSet();

    private ResourcePropertiesFileSet(){
    }

    public static final ResourcePropertiesFileSet getInstance(){

        return INSTANCE;
    }

    public String getProperty(final String propFilePath, final String propName) throws ObjectLoadingException{
        Properties prop = getObject(propFilePath);
        // Returns null when the file has no such key.
        return prop.getProperty(propName);
    }

    @Override
    protected ModificationDetectableFileLoader<Properties> createObjectLoader(final String filePath){

        return new PropertiesFileLoader(){

            @Override
            protected File getFile(){
                return new File(filePath);
            }
        };
    }

}
